/*
 * Unchecked exception that carries an error code and an error message next to the normal exception
 * message. Constructors without a cause pass false, false to super, which turns off suppression
 * and stack-trace capture. Constructors with a cause keep normal behavior. toString renders the
 * code and message as a JSON-style object.
 */
package kd.imc.irew.common.message.exception;

import kd.imc.irew.common.message.constant.ErrorType;

public class MsgException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String errorCode;

    private String errorMsg;

    public MsgException(ErrorType errorType) {
        super(errorType.getName(), null, false, false);
        this.errorMsg = errorType.getName();
        this.errorCode = errorType.getCode();
    }

    /**
     * errorCode stays null here, so toString prints errcode as null.
     */
    public MsgException(String errorMsg) {
        super(errorMsg, null, false, false);
        this.errorMsg = errorMsg;
    }

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg, null, false, false);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * When no code is given, a wrapped cause always gets the fixed code 0999.
     */
    public MsgException(Throwable cause, String errorMsg) {
        super(errorMsg, cause);
        this.errorCode = "0999";
        this.errorMsg = errorMsg;
    }

    public MsgException(Throwable cause, String errorCode, String errorMsg) {
        super(errorMsg, cause);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // Values are appended as they are. For example, code 0001 and message X give
        // {"errcode":"0001","description":"X"}.
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"errcode\":\"").append(errorCode).append('\"');
        sb.append(",\"description\":\"").append(errorMsg).append('\"');
        sb.append('}');
        return sb.toString();
    }


}
