package com.jetbrains.rider.run.configurations.launchSettings.iisexpress

object IisExpressErrors {
    const val PROJECT_LOCATION_NOT_FOUND_ERROR = "The project's folder is not found"
    const val NO_APPLICATION_URL_ERROR = "launchSettings.json has no IIS Express application URL (iisSettings.iisExpress.applicationUrl)"
    const val NO_LAUNCH_SETTINGS_ERROR = "launchSettings.json is not found"
}
