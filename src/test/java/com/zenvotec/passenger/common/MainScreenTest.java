package com.zenvotec.passenger.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zenvotec.passenger.common.activity.MainActivity;
import com.zenvotec.passenger.lianyungang.R;

public class MainScreenTest extends AppTestBase {

	@Test
	public void j01StartFindsThePassengerAndTheTaxisNear() {
		MainActivity main = startMainWithFix();
		assertEquals("万达广场", text(main, R.id.et_go_now1));
		assertEquals("附近有2辆车", text(main, R.id.tv_from_here));
	}
}
