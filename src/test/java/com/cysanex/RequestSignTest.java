/*
 * Drives the app's request models against the base class's test server and checks how each answer
 * reaches the caller. Each test builds a model with the shared application Context, hands it an
 * Answer, waits until the answer has arrived, then inspects its success bean or failureCode
 * together with the server's account state. The token and secret are read from ACache under
 * BaseModel's keys, so a test changes those cached values before a request to steer signing and
 * token refresh.
 */
package com.cysanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cysanex.apiserver.ApiServer;
import com.cysanex.apiserver.Reply;
import com.cysanex.bean.R_ActionVoteInfo;
import com.cysanex.bean.S_ActionVoteInfo;
import com.cysanex.bean.S_HotPointList;
import com.cysanex.bean.S_HotPointOne;
import com.cysanex.bean.UserInfo;
import com.cysanex.cache.ACache;
import com.cysanex.model.ActionVoteInfoModel;
import com.cysanex.model.BaseModel;
import com.cysanex.model.HotPointListModel;
import com.cysanex.model.HotPointOneModel;
import com.cysanex.model.SignatureModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * J07: every request is signed; an expired token is refreshed through CreateToken and the request sent again;
 * answers parse into the models' beans.
 */
public class RequestSignTest extends AppTestBase {

	/**
	 * The same Context goes to ACache and to every model, so the models read the token and secret
	 * the test has just written.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void expiredTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
		UserInfo user = login("13800000071");
		// The old token is read before expiring so the test can prove the refresh replaced it.
		String oldToken = ACache.get(app).getAsString(BaseModel.APP_TOKEN);
		// Expiring tokens on the server after login leaves the cached token stale, so the
		// signature request can only succeed by refreshing through CreateToken and sending again.
		server.accounts().expireTokens();

		Answer answer = new Answer();
		new SignatureModel(app, "今天天气不错", user.id).requestServerInfo(answer);
		waitFor(answer::arrived);

		// The answer's message is the assertion text, so a failed request shows why.
		assertNotNull(answer.message, answer.success);
		assertNotEquals(oldToken, ACache.get(app).getAsString(BaseModel.APP_TOKEN));
		// Both the server's account and the locally cached UserInfo must carry the new signature.
		assertEquals("今天天气不错", server.accounts().find(user.id).person_sign);
		assertEquals("今天天气不错", UserInfo.getUserInfo(app).person_sign);
	}

	@Test
	public void failedRefreshStillAnswersTheCaller() throws Exception {
		// A user the server does not know: the refresh cannot succeed, and the caller must still
		// receive RET_TOKEN as a failure.
		UserInfo stranger = new UserInfo();
		stranger.id = "no-such-user";
		stranger.token = "no-such-token";
		stranger.secret = "x";
		UserInfo.putAcache(stranger, app);

		Answer answer = new Answer();
		new SignatureModel(app, "签名", stranger.id).requestServerInfo(answer);
		waitFor(answer::arrived);

		assertEquals(ApiServer.RET_TOKEN, answer.failureCode);
	}

	@Test
	public void requestWithAWrongSecretIsRefused() throws Exception {
		UserInfo user = login("13800000072");
		// Only the cached secret is overwritten, so the token stays valid and the server refuses
		// on the signature itself.
		ACache.get(app).put(BaseModel.APP_SECRET, "not-the-secret");

		Answer answer = new Answer();
		new SignatureModel(app, "签名", user.id).requestServerInfo(answer);
		waitFor(answer::arrived);

		assertEquals(ApiServer.RET_BAD_SIGN, answer.failureCode);
		assertNotEquals("签名", server.accounts().find(user.id).person_sign);

		// the hot-point list and article answer a refusal too, so their screens stop waiting
		S_HotPointList list = new S_HotPointList();
		list.since_id = "0";
		Answer listAnswer = new Answer();
		new HotPointListModel(app, list).requestServerInfo(listAnswer);
		S_HotPointOne one = new S_HotPointOne();
		one.point_id = "1";
		Answer oneAnswer = new Answer();
		new HotPointOneModel(app, one).requestServerInfo(oneAnswer);
		// Both requests are sent before waiting, so the condition holds only once each has
		// answered.
		waitFor(() -> listAnswer.arrived() && oneAnswer.arrived());
		assertEquals(ApiServer.RET_BAD_SIGN, listAnswer.failureCode);
		assertEquals(ApiServer.RET_BAD_SIGN, oneAnswer.failureCode);
	}

	@Test
	public void anAnswerWithAnEmptyListStillParses() throws Exception {
		JSONObject contest = new JSONObject();
		contest.put("title", "还没有海报的投票");
		contest.put("posters", new JSONArray());
		// The vote-info path answers with a contest whose posters array is empty, so parsing must
		// cope with zero posters.
		server.route("/v1/Vote/VoteInfo.json", req -> Reply.ok(contest));
		S_ActionVoteInfo s_ActionVoteInfo = new S_ActionVoteInfo();
		s_ActionVoteInfo.aid = "100";

		Answer answer = new Answer();
		new ActionVoteInfoModel(app, s_ActionVoteInfo).requestServerInfo(answer);
		waitFor(answer::arrived);

		// success holds the parsed bean; reading data.title shows parsing reached the nested data
		// object.
		assertEquals("还没有海报的投票", ((R_ActionVoteInfo) answer.success).data.title);
	}
}
