/*
 * Carries one parsed server reply: a result code and description, a hasMore flag and an untyped
 * result object. Parsers such as AdParser and CommentParser set the result only on the success
 * code, and callers cast it back to the expected type.
 */
package app.zb.cn.zb.parser;

/**
 * 解析结果：返回码、描述、是否有下一页、结果对象
 */
public class BaseModel {
	private String code;
	private String desc;
	private boolean hasMore;
	/**
	 * Its type depends on the parser, for example a MainModel from AdParser or a LinkedList of
	 * CommentModel from CommentParser; null until a parser sets it.
	 */
	private Object resultClass;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public Object getResultClass() {
		return resultClass;
	}

	public void setResultClass(Object resultClass) {
		this.resultClass = resultClass;
	}
}
