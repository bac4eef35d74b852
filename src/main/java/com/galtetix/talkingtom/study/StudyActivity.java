package com.galtetix.talkingtom.study;

import android.app.Activity;

// SKELETON: to be written (study issue)
public class StudyActivity extends Activity {
}
