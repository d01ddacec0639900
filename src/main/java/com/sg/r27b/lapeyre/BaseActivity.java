/*
 * Abstract AppCompatActivity base that gives every subclass three int status codes: 0 for a
 * download error, 1 for success and 2 for no connection.
 */
package com.sg.r27b.lapeyre;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public int DOWNLOAD_ERROR = 0;
    public int DOWNLOAD_SUCCES = 1;
    public int NOCONNECTION_ERROR = 2;
}
