/*
 * Sets up a host game when the activity starts. It fills a CPInfo from the static appKey and
 * secret, then registers a result callback and a back-key callback on the AnzhiUserCenter
 * singleton. It then starts SDK initialisation with an init callback and an exit callback, and
 * finally asks for a login. Every callback here only prints what it receives.
 */
package example;

import android.app.Activity;
import android.os.Bundle;

import com.priravan.usercenter.sdk.AnzhiUserCenter;
import com.priravan.usercenter.sdk.inter.AnzhiCallback;
import com.priravan.usercenter.sdk.inter.AzOutGameInter;
import com.priravan.usercenter.sdk.inter.InitSDKCallback;
import com.priravan.usercenter.sdk.inter.KeybackCall;
import com.priravan.usercenter.sdk.item.CPInfo;

/**
 * A host game's part: it builds its CPInfo, sets the SDK's callbacks, initialises the SDK and
 * asks for a login.
 */
public class ExampleGameActivity extends Activity {

	/**
	 * Must be assigned before the activity is created, because onCreate copies it into the CPInfo
	 * once; ExampleRun sets it and secret from StubServers.
	 */
	public static String appKey;
	public static String secret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CPInfo cpInfo = new CPInfo();
		cpInfo.setAppKey(appKey);
		cpInfo.setSecret(secret);
		cpInfo.setGameName("Example game");
		cpInfo.setGameType(CPInfo.ONLINE_GAME);

		AnzhiUserCenter center = AnzhiUserCenter.getInstance();
		center.setCallback(new AnzhiCallback() {
			@Override
			public void onCallback(CPInfo cpInfo, String result) {
				System.out.println("game: AnzhiCallback " + result);
			}
		});
		center.setKeybackCall(new KeybackCall() {
			@Override
			public void KeybackCall(String tag) {
				System.out.println("game: KeybackCall " + tag);
			}
		});
		center.azinitSDK(this, cpInfo, new InitSDKCallback() {
			@Override
			public void initSdkCallcack() {
				System.out.println("game: InitSDKCallback initSdkCallcack()");
			}
		}, new AzOutGameInter() {
			@Override
			public void azOutGameInter() {
				System.out.println("game: AzOutGameInter, the game exits");
			}
		});
		// Called after azinitSDK in the same onCreate; ExampleRun reads the activity this call
		// starts through getNextStartedActivity.
		center.login(this, true);
	}
}
