package com.zalleno.mobileapp;

import androidx.appcompat.app.AppCompatActivity;

public class ScanOtherDocActivity extends AppCompatActivity {
}
