/*
 * Empty AppCompatActivity subclass that adds nothing to its base.
 */
package com.pritetor.unvjohza;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
