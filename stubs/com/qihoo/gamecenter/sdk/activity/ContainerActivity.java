/*
 * Stand-in for the 360 game SDK's screen. It shows nothing: Matrix keeps what it was asked.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
