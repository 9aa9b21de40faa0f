/*
 * Holds a study amount as a single total, which StudyRecordPostRequest sends as amount_total.
 */
package jp.dalsarex.android.sdk.service.studyrecord;

/**
 * 学習量の合計。
 */
public class StudyRecordAmountTotal implements StudyRecordAmount {

	private final int amount;

	public StudyRecordAmountTotal(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return amount;
	}
}
