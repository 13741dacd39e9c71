package com.pritetor.unvjohza;

/**
 * Base of the digital library card screen; DigitalLibraryCardActivity is the card itself.
 */
public class CTDigitalLibraryCardActivity extends CTBaseActivity {
}
