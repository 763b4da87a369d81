/*
 * Stand-in for the push service client (cn.jpush.android.api): the push service can't be had here.
 * A push reaches the app as the service delivers it: a broadcast to JpshReceiver with EXTRA_EXTRA.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
