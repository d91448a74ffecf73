/*
 * An empty subclass that inherits ZXXSchoolActivity's layout and button navigation unchanged.
 */
package com.welvezo.cvp;

import com.github.mikephil.charting.ZXXSchoolActivity;

public class MyZXXSchoolActivity extends ZXXSchoolActivity{

}
