/*
 * Gathers a study record's comment, total amount and duration through chained setters. build()
 * copies the current values, so later setter calls do not change a snapshot that was already
 * built.
 */
package jp.dalsarex.android.sdk.service.studyrecord;

import com.google.common.base.Optional;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 学習記録を組み立てます。記録日時はbuild()を呼んだ日時です。
 */
public class StudyRecordBuilder {

	/**
	 * Fields left unset give a null comment, an absent amount and a duration of 0.
	 */
	private String comment;
	private Optional<StudyRecordAmount> amount = Optional.absent();
	private int duration;

	public StudyRecordBuilder setComment(String comment) {
		this.comment = comment;
		return this;
	}

	/**
	 * 学習量(合計)
	 */
	public StudyRecordBuilder setAmountTotal(int amount) {
		this.amount = Optional.<StudyRecordAmount>of(new StudyRecordAmountTotal(amount));
		return this;
	}

	/**
	 * 学習時間(秒)
	 */
	public StudyRecordBuilder setDurationSeconds(int duration) {
		this.duration = duration;
		return this;
	}

	public StudyRecordSnapshot build() {
		final String comment = this.comment;
		final Optional<StudyRecordAmount> amount = this.amount;
		final int duration = this.duration;
		// Locale.US keeps the digits ASCII in the yyyy-MM-dd HH:mm:ss form that EasyDalsarexTest
		// matches. The time zone is the JVM default.
		final String recordedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		return new StudyRecordSnapshot() {
			@Override
			public String getComment() {
				return comment;
			}

			@Override
			public Optional<StudyRecordAmount> getAmount() {
				return amount;
			}

			@Override
			public int getDuration() {
				return duration;
			}

			@Override
			public String getRecordedTime() {
				return recordedTime;
			}
		};
	}
}
