/*
 * Turns a StudyRecordSnapshot into a POST to /v1/study_records. The JSON body carries the comment,
 * duration and recorded time, plus the amount total when there is one.
 */
package jp.dalsarex.android.sdk.service.studyrecord;

import com.google.common.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

import jp.dalsarex.android.sdk.service.api.ApiMethod;
import jp.dalsarex.android.sdk.service.api.ApiRequest;

/**
 * 学習記録の投稿。
 */
public class StudyRecordPostRequest implements ApiRequest {

	private final StudyRecordSnapshot record;

	private StudyRecordPostRequest(StudyRecordSnapshot record) {
		this.record = record;
	}

	public static StudyRecordPostRequest of(StudyRecordSnapshot record) {
		return new StudyRecordPostRequest(record);
	}

	@Override
	public ApiMethod getMethod() {
		return ApiMethod.POST;
	}

	@Override
	public String getPath() {
		return "/v1/study_records";
	}

	@Override
	public Optional<JSONObject> getRequestBody() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so a null comment is left out
			// instead of being sent as null.
			json.put("comment", record.getComment());
			// Only a StudyRecordAmountTotal is sent; any other kind of StudyRecordAmount is left
			// out of the body.
			if (record.getAmount().isPresent() && record.getAmount().get() instanceof StudyRecordAmountTotal) {
				json.put("amount_total", ((StudyRecordAmountTotal) record.getAmount().get()).getAmount());
			}
			json.put("duration", record.getDuration());
			json.put("recorded_at", record.getRecordedTime());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return Optional.of(json);
	}
}
