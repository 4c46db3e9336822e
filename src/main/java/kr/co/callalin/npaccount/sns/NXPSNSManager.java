/*
 * Declares an empty class with no fields or methods.
 */
package kr.co.callalin.npaccount.sns;

public class NXPSNSManager {
}
