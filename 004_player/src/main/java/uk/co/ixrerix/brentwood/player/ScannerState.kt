/*
 * The two states a scanner can be in: idle or scanning.
 */
package uk.co.ixrerix.brentwood.player

enum class ScannerState {
    IDLE, SCANNING
}
