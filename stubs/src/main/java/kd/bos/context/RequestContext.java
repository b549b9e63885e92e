// Stand-in for the host platform (kd.bos), not its real code: the request context, holding the org the host sets.
package kd.bos.context;

public class RequestContext {
    /**
     * One static context is shared by every thread here, unlike the platform, which keeps a
     * context for each request.
     */
    private static final RequestContext CURRENT = new RequestContext();
    private volatile long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
