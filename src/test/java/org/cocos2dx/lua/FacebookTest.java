/*
 * Checks the Facebook share and invite calls from AFSDK end to end. Each call starts
 * FacebookActivity for a result on the game's activity. The test ends that dialog with a result
 * intent built by NativeProtocol, as Facebook does. It then parses the JSON that follows the
 * ToGame_Facebook/ prefix in the newest Lua message.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;
import com.zenvenor.library.AFSDK;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = Game.started().app.get();
	}

	/** The Facebook dialog that the game opened. */
	private Intent dialog() {
		// Idling lets the posted call start the dialog before the started activity is read.
		Game.idle(100);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Ends the dialog as Facebook does, and returns what the game then received. */
	private JSONObject answer(Intent dialog, Bundle results, FacebookException error) throws Exception {
		// NativeProtocol puts results or error into the intent; a null bundle together with an
		// error makes the dialog a failure.
		shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK,
				NativeProtocol.createProtocolResultIntent(dialog, results, error));
		Game.idle(100);
		List<String> lua = Game.lua();
		String last = lua.get(lua.size() - 1);
		assertTrue(last.startsWith("ToGame_Facebook/"));
		return new JSONObject(last.substring("ToGame_Facebook/".length()));
	}

	@Test
	public void shareResultsReachTheGame() throws Exception {
		String json = "{\"title\":\"T\",\"description\":\"D\",\"content_url\":\"http://example.com/c\",\"image_url\":\"http://example.com/i.png\"}";
		// facebookShare returns the JSON it was given.
		assertEquals(json, AFSDK.facebookShare(json));
		Intent share = dialog();
		// content_url is passed to the dialog as its link parameter.
		assertEquals("http://example.com/c", NativeProtocol.getMethodArgumentsFromIntent(share).getBundle("params").getString("link"));
		JSONObject shared = answer(share, new Bundle(), null);
		assertEquals("share", shared.getString("type"));
		assertEquals(1, shared.getInt("result"));

		AFSDK.facebookShare(json);
		// A failed share still reaches Lua, with a result of 0 instead of 1.
		assertEquals(0, answer(dialog(), null, new FacebookException("failed")).getInt("result"));
	}

	@Test
	public void shareStopsReadingAtAMissingKeyAndTitlesEmptyWithTheAppName() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The values facebookShare reads are printed to standard output, so output is captured
		// here and restored in finally even when an assertion fails.
		System.setOut(new PrintStream(printed, true));
		try {
			// description is missing, so reading stops there and content_url is never read, which
			// is why the dialog has no link.
			AFSDK.facebookShare("{\"title\":\"\",\"content_url\":\"http://example.com/c\"}");
			Intent share = dialog();
			assertFalse(NativeProtocol.getMethodArgumentsFromIntent(share).getBundle("params").containsKey("link"));
		} finally {
			System.setOut(out);
		}
		// The empty title is replaced by the app name, and every field after the missing key stays
		// empty.
		assertTrue(printed.toString().contains("title=World Game,description=,content_url=,image_url="));
	}

	@Test
	public void inviteResultReachesTheGameWithTheCount() throws Exception {
		AFSDK.facebookInvite("{\"title\":\"T\",\"message\":\"M\"}");
		Bundle results = new Bundle();
		results.putString("request", "1001");
		results.putString("to[0]", "11");
		// The count of 2 comes from the two to[n] entries in the results.
		results.putString("to[1]", "12");
		JSONObject invited = answer(dialog(), results, null);
		assertEquals("invite", invited.getString("type"));
		assertEquals(1, invited.getInt("result"));
		assertEquals(2, invited.getInt("count"));
	}
}
