/*
 * Forces a line to be horizontal or vertical. setEnd keeps the larger drag axis, snaps the other
 * axis to begin, and hides every handle except the center and the two middles along the line.
 */
package asia.keepdata.comlibrary.pdfview.shape

class PdfLineStraight : PdfLine() {

    override fun setEnd(x: Float, y: Float) {
        // Ties go horizontal: (0,0) to (5,5) ends at (5,0).
        if (Math.abs(begin.x - x) >= Math.abs(begin.y - y)) {
            this.end.set(x, begin.y)

            drawAllControlPoint()
            undrawControlPoint(0)
            undrawControlPoint(2)
            undrawControlPoint(4)
            undrawControlPoint(6)

            undrawControlPoint(1)
            undrawControlPoint(5)
        } else {
            this.end.set(begin.x, y)

            drawAllControlPoint()
            undrawControlPoint(0)
            undrawControlPoint(2)
            undrawControlPoint(4)
            undrawControlPoint(6)

            undrawControlPoint(3)
            undrawControlPoint(7)
        }

        rebuildPath()
    }
}
