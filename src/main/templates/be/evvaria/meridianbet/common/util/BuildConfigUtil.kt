package be.evvaria.meridianbet.common.util

/**
 * The build's constants, filled in from pom.xml when the build runs.
 */
object BuildConfigUtil {
    const val BUILD_TYPE = "${build.type}"
    const val VERSION = "${project.version}"
}
