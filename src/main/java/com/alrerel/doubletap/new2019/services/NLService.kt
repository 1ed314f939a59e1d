package com.alrerel.doubletap.new2019.services

import android.service.notification.NotificationListenerService

class NLService : NotificationListenerService()
