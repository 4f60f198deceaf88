package com.prilania.opensdk;

/**
 * Empty placeholder class.
 */
class Placeholder {
}
