package translation

import android.content.Context

/**
 * The app's strings, by resource id or by resource name.
 */
object Translations {
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun resourceStringResolver(context: Context): (Int) -> String = { id -> context.getString(id) }

    /**
     * The app's string named [key]; the key itself where the app has no such string.
     */
    fun translate(key: String): String {
        val resources = appContext.resources
        val id = resources.getIdentifier(key, "string", appContext.packageName)
        return if (id == 0) key else resources.getString(id)
    }
}
