/*
 * Runs the account screens end to end: phone login with an SMS code read from the server log, the
 * personal screen and logout, the sound switch, and the version check with a refused download.
 * Tests share state through the "setting" preferences (PhoneNumber, UID), the "sp" preferences
 * (isEnter), and the history and break-record tables that logout must empty.
 */
package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.kyleduo.switchbutton.SwitchButton;
import com.zenvotec.passenger.common.activity.InputPhoneNumberActivity;
import com.zenvotec.passenger.common.activity.SettingActivity;
import com.zenvotec.passenger.common.activity.UserInfoActivity;
import com.zenvotec.passenger.common.activity.VerifyPhoneNumberActivity;
import com.zenvotec.passenger.common.sql.BreakRecord_SQL;
import com.zenvotec.passenger.common.sql.HistoryOrderInfoSql;
import com.zenvotec.passenger.common.util.SettingUtils;
import com.zenvotec.passenger.lianyungang.R;

public class AccountTest extends AppTestBase {

	private SharedPreferences setting() {
		return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
	}

	@Test
	public void j13WrongNumberIsRefused() {
		InputPhoneNumberActivity login = start(InputPhoneNumberActivity.class, null);
		((EditText) login.findViewById(R.id.et_phone_num)).setText("12812345678");
		click(login, R.id.btn_yanzhengma);
		// The dialog text is compared exactly, so rewording the app's message breaks this test.
		assertEquals("请输入正确的手机号码！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void j13LoginWithTheTextedCode() {
		InputPhoneNumberActivity login = start(InputPhoneNumberActivity.class, null);
		((EditText) login.findViewById(R.id.et_phone_num)).setText("13812345678");
		click(login, R.id.btn_yanzhengma);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// A toast, a countdown on the code button ending in 秒, and a still-open screen show the
		// code was sent. No phone number may be saved yet.
		assertEquals("验证码发送成功", toast());
		assertTrue(text(login, R.id.btn_yanzhengma).endsWith("秒"));
		assertFalse(login.isFinishing());
		assertNull(setting().getString("PhoneNumber", null));
		// The six-digit code is read from the server's log line for this number. The first attempt
		// then types 111111 if that code is 000000, and 000000 otherwise, so it always mismatches.
		Matcher sms = Pattern.compile("SMS to 13812345678: 验证码 (\\d{6})").matcher(server.log());
		assertTrue(sms.find());

		((EditText) login.findViewById(R.id.et_yanzhengma)).setText("000000".equals(sms.group(1)) ? "111111" : "000000");
		click(login, R.id.btn_verify_ok);
		assertEquals("保存失败,请重试。", toast());

		((EditText) login.findViewById(R.id.et_yanzhengma)).setText(sms.group(1));
		click(login, R.id.btn_verify_ok);
		assertEquals("验证成功", toast());
		assertEquals("13812345678", setting().getString("PhoneNumber", null));
		// The -1 default makes a missing UID fail, not just a wrong one.
		assertEquals(1, setting().getLong("UID", -1));
		assertTrue(app.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean("isEnter", false));
		assertTrue(login.isFinishing());
	}

	@Test
	public void j14UserInfoShowsTheUserAndLogsOut() {
		logIn(app, "13812345678", 7);
		UserInfoActivity info = start(UserInfoActivity.class, null);
		assertEquals("13812345678", text(info, R.id.tv_phone_num));
		assertEquals("7", text(info, R.id.tv_user_id));
		click(info, R.id.btn_exit_login);
		assertNull(setting().getString("PhoneNumber", null));
		// Reading with default 0 makes this pass only if logout writes -1 rather than removing the
		// key.
		assertEquals(-1, setting().getLong("UID", 0));
	}

	@Test
	public void j15VerifyOpensThePersonalScreen() {
		VerifyPhoneNumberActivity verify = start(VerifyPhoneNumberActivity.class, null);
		click(verify, R.id.btn_verify_ok);
		follow(verify, UserInfoActivity.class);
	}

	@Test
	public void j16SoundSwitchIsSavedAndShownAgain() {
		SettingActivity settings = start(SettingActivity.class, null);
		SwitchButton sound = (SwitchButton) settings.findViewById(R.id.btn_wutumoshi);
		assertTrue(sound.isChecked());
		sound.setChecked(false);
		assertFalse(SettingUtils.isSound(app));
		assertFalse(((SwitchButton) start(SettingActivity.class, null).findViewById(R.id.btn_wutumoshi)).isChecked());
	}

	@Test
	public void j17LogoutNeedsAVerifiedLoginAndClearsTheUser() {
		logIn(app, "13812345678", 7);
		// A saved phone alone is not enough: without isEnter the logout button is not clickable.
		assertFalse(start(SettingActivity.class, null).findViewById(R.id.btn_exit_login2).isClickable());

		app.getSharedPreferences("sp", Context.MODE_PRIVATE).edit().putBoolean("isEnter", true).commit();
		// One minimal row per table is tied to the user, by uid 7 or by the phone number, so the
		// counts below show that logout empties both tables.
		SQLiteDatabase history = new HistoryOrderInfoSql(app, 3).getWritableDatabase();
		ContentValues trip = new ContentValues();
		trip.put("uid", "7");
		history.insert("historyOrderInfo", null, trip);
		SQLiteDatabase breaks = new BreakRecord_SQL(app, 1).getWritableDatabase();
		ContentValues record = new ContentValues();
		record.put("tel", "13812345678");
		breaks.insert("BreakRecordInfo", null, record);

		SettingActivity settings = start(SettingActivity.class, null);
		assertTrue(settings.findViewById(R.id.btn_exit_login2).isClickable());
		click(settings, R.id.btn_exit_login2);
		assertNull(setting().getString("PhoneNumber", null));
		// Default true means logout must store false, not just delete the key.
		assertFalse(app.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean("isEnter", true));
		assertEquals(0, history.rawQuery("select * from historyOrderInfo", null).getCount());
		assertEquals(0, breaks.rawQuery("select * from BreakRecordInfo", null).getCount());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void j18VersionCheckOffersTheNewVersionAndRefusesAForeignFile() {
		SettingActivity settings = start(SettingActivity.class, null);
		click(settings, R.id.rl_banbengengxin);
		// waitFor polls because the version reply, and later the download, arrive asynchronously.
		// Before any newer version is served, the check ends in the up-to-date toast.
		waitFor(() -> "已是最新版本，无需更新".equals(toast()));

		// The served package is plain bytes, so accepting the offer must end in the
		// download-failed toast.
		server.setVersion("2.0", "修复了已知问题", "not a signed package".getBytes());
		click(settings, R.id.rl_banbengengxin);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", shadowOf(offer).getTitle().toString());
		assertEquals("修复了已知问题", shadowOf(offer).getMessage().toString());
		click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> "下载新版本失败".equals(toast()));
	}
}
