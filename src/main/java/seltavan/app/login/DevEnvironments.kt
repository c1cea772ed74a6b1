/*
 * Static lookups over devEnvironmentsList that read the shared array and never change it.
 */
package seltavan.app.login

import com.model.devEnvironmentsList

class DevEnvironments {
    companion object {

        val titles: Array<String>
            get() {
                // Builds a new array on each access, in list order.
                return devEnvironmentsList.map { it.title }.toTypedArray()
            }

        fun isSetToEnvironmentUrl(baseSiteUrl: String):Boolean {
            return devEnvironmentsList.any({ it.url == baseSiteUrl })
        }

        fun getEnvironmentByTitle(title: String):DevEnvironmentModel {
            // single throws if no entry, or more than one entry, has this exact title.
            return devEnvironmentsList.single( {it.title == title} )
        }
    }
}
