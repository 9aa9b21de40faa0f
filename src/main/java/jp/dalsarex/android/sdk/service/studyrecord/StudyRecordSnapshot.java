package jp.dalsarex.android.sdk.service.studyrecord;

import com.google.common.base.Optional;

/**
 * 学習記録
 */
public interface StudyRecordSnapshot {

	/**
	 * コメント。
	 */
	String getComment();

	/**
	 * 学習単位
	 */
	Optional<StudyRecordAmount> getAmount();

	/**
	 * 学習時間(秒)
	 */
	int getDuration();

	/**
	 * 記録日時
	 */
	String getRecordedTime();
}
