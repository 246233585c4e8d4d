package ru.evsatix.kiosk.apv;

import android.support.v7.app.AppCompatActivity;

/** The PDF and DjVu reader: the smallest screen its callers need until the reader lands. */
public class MuPDFActivity extends AppCompatActivity {
}
