/*
 * Plain mutable holder with no behaviour: every field starts at its Java default (0 or null), and
 * each getter returns exactly what its setter last stored, with no check on ranges, on the 1-29
 * function ids or on the fourteen-digit date numbers.
 */
package jp.brabevo.db;

/**
 * A tag pattern (tbl_pattern, tbl_pattern_ps) or one of its details (tbl_pattern_detail,
 * tbl_pattern_detail_ps).
 */
public class PatternForm {
	/**
	 * Only a number here; whether a detail form and its pattern carry the same id is left to the
	 * code that fills them.
	 */
	private int patternId;
	private String patternName;
	/**
	 * Kept as a plain int; nothing here checks it or turns it into a colour.
	 */
	private int patternColor;
	/** yyyyMMddHHmmss */
	private long insertDate;
	/** yyyyMMddHHmmss */
	private long updateDate;
	/** The function id (1-29). */
	private int patternDetailId;
	/** The value the function's editor dialog loads again. */
	private String patternDetailParam;
	/** The value written onto the tag. */
	private String patternDetailTag;

	public int getPatternId() {
		return patternId;
	}
	public void setPatternId(int patternId) {
		this.patternId = patternId;
	}
	public String getPatternName() {
		return patternName;
	}
	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}
	public int getPatternColor() {
		return patternColor;
	}
	public void setPatternColor(int patternColor) {
		this.patternColor = patternColor;
	}
	public long getInsertDate() {
		return insertDate;
	}
	public void setInsertDate(long insertDate) {
		this.insertDate = insertDate;
	}
	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	public int getPatternDetailId() {
		return patternDetailId;
	}
	public void setPatternDetailId(int patternDetailId) {
		this.patternDetailId = patternDetailId;
	}
	public String getPatternDetailParam() {
		return patternDetailParam;
	}
	public void setPatternDetailParam(String patternDetailParam) {
		this.patternDetailParam = patternDetailParam;
	}
	public String getPatternDetailTag() {
		return patternDetailTag;
	}
	public void setPatternDetailTag(String patternDetailTag) {
		this.patternDetailTag = patternDetailTag;
	}

}
