package com.zalleno.mobileapp;

import androidx.appcompat.app.AppCompatActivity;

public class ScanLicActivity extends AppCompatActivity {
}
