package com.belvevo.android.peter.wagih.aui;

import android.app.Activity;

public class VetRegister extends Activity {
}
