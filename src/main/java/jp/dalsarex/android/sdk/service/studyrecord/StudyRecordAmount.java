package jp.dalsarex.android.sdk.service.studyrecord;

/**
 * 学習単位。
 */
public interface StudyRecordAmount {

}
