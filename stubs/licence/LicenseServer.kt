/*
 * Stand-in for the licence server, which cannot be reached here: it always refuses, so no run or
 * test gets past the Pro licence check.
 */
package licence

object LicenseServer {
    fun check(packageName: String, answer: (Boolean) -> Unit) {
        Thread { answer(false) }.start()
    }
}
