package dralalio.launcher.icon

import android.graphics.Matrix
import android.graphics.Path

/**
 * The launcher's icon shape: a circle in a 100x100 box.
 */
object IconManager {
    private val shape = Path().apply { addCircle(50f, 50f, 50f, Path.Direction.CW) }

    /** A copy of the shape that its holder may change. */
    val basePath: Path get() = Path(shape)

    val pathTransformer = PathTransformer()

    class PathTransformer {
        /** Writes the shape, transformed by [matrix], into [path]. */
        fun transform(matrix: Matrix, path: Path) {
            shape.transform(matrix, path)
        }
    }
}
