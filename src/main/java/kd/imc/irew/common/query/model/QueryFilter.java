/*
 * Mutable bean for one condition in a filter expression. It holds a left operand (entity, field,
 * column or literal value), a comparison operator in cp, a right operand of the same shape,
 * optional bracket text on each side, and a logic connector that joins it to the next condition.
 * It has only getters and setters, with no validation and no defaults. Which operand parts are
 * filled, how brackets balance, and how the conditions are chained into a query are decided by the
 * code that builds and reads these objects.
 */
package kd.imc.irew.common.query.model;

/**
 * 查询条件
 */
public class QueryFilter {
    /**
     * 左实体
     */
    private String leftEntity;
    /**
     * 左括号
     */
    private String leftBracket;
    /**
     * 左字段
     */
    private String leftField;
    /**
     * 左边列
     */
    private String leftColumn;
    /**
     * 左边值
     */
    private String leftValue;
    /**
     * 比较符
     */
    private String cp;

    /**
     * 右实体
     */
    private String rightEntity;
    /**
     * 右括号
     */
    private String rightBracket;
    /**
     * 右字段
     */
    private String rightField;

    /**
     * 右列
     */
    private String rightColumn;
    /**
     * 右值
     */
    private String rightValue;

    /**
     * 连接条件
     */
    private String logic;

    public String getLeftEntity() {
        return leftEntity;
    }

    public void setLeftEntity(String leftEntity) {
        this.leftEntity = leftEntity;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    /**
     * The bracket is plain text, so one string can hold several brackets, such as "((".
     */
    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getLeftField() {
        return leftField;
    }

    public void setLeftField(String leftField) {
        this.leftField = leftField;
    }

    public String getCp() {
        return cp;
    }

    /**
     * The operator is stored as free text, and nothing here checks it against the QueryCondition
     * lists.
     */
    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getRightEntity() {
        return rightEntity;
    }

    public void setRightEntity(String rightEntity) {
        this.rightEntity = rightEntity;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getRightField() {
        return rightField;
    }

    public void setRightField(String rightField) {
        this.rightField = rightField;
    }

    public String getLogic() {
        return logic;
    }

    /**
     * The connector stays null until it is assigned, including on the last condition of a chain.
     */
    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getLeftColumn() {
        return leftColumn;
    }

    public void setLeftColumn(String leftColumn) {
        this.leftColumn = leftColumn;
    }

    public String getRightColumn() {
        return rightColumn;
    }

    public void setRightColumn(String rightColumn) {
        this.rightColumn = rightColumn;
    }

    public String getLeftValue() {
        return leftValue;
    }

    /**
     * All operand values are strings, so numbers and dates are held as text.
     */
    public void setLeftValue(String leftValue) {
        this.leftValue = leftValue;
    }

    public String getRightValue() {
        return rightValue;
    }

    public void setRightValue(String rightValue) {
        this.rightValue = rightValue;
    }
}
