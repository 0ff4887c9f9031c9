/*
 * Posts, updates and cancels push notifications through one NotificationManager held by the
 * NotificationUtil object. init must run first: it stores the manager and, on Android O and later,
 * registers the channel every notification is built against. Calling sendNotification or
 * deleteNotification before init throws, because the lateinit manager is still unset. Taps and
 * dismissals broadcast to NotificationBroadcastReceiver, and an image URL makes Glide repost the
 * notification with the picture once loaded.
 */
package com.solriren.pushlibrary

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

object NotificationUtil {
    private const val CHANNEL_ID = "push_channel_id"
    private lateinit var mManager: NotificationManager
    fun init(context: Context) {
        mManager = createNotificationManager(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }
    }
    fun sendNotification(
        context: Context, id: Long, content: String,
        title: String, imageUrl: String?, link: String?, message: String
    ) {
        // toInt keeps only the low 32 bits, so 4294967297L maps to 1, the same slot as id 1.
        val notificationId = id.toInt()
        val notification = createNotification(
            context,
            title,
            content,
            imageUrl,
            link,
            notificationId,
            message
        )
        // Posting with an id already shown replaces that notification instead of adding another.
        mManager.notify(notificationId, notification)
    }
    fun deleteNotification(id: String){
        // The string is parsed as a decimal Int; non-numeric or out-of-range text throws
        // NumberFormatException.
        mManager.cancel(id.toInt())
    }
    private fun createNotificationManager(context: Context): NotificationManager {
        // From M on, the typed getSystemService overload is used; older versions look the service
        // up by name and cast.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getSystemService(
                NotificationManager::class.java
            )
        } else {
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
    }
    private fun createNotification(
        context: Context,
        title: String,
        content: String,
        pictureUrl: String?,
        deepLinkUrl: String?,
        id: Int,
        message: String
    ): Notification {
        val intent = Intent(context, NotificationBroadcastReceiver::class.java)
        // Both intents use the notification id as request code, so each notification keeps its
        // own PendingIntents (and extras); the different actions keep the two apart.
        intent.action = "notification_clicked"
        // "type" carries the notification id; only the click intent also carries "message".
        intent.putExtra("type", id)
        intent.putExtra("message", message)
        // FLAG_UPDATE_CURRENT overwrites the extras of a matching existing PendingIntent, so
        // reposting the same id delivers the latest message.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        val cancelIntent = Intent(context, NotificationBroadcastReceiver::class.java)
        cancelIntent.action = "notification_cancelled"
        cancelIntent.putExtra("type", id)
        // FLAG_ONE_SHOT lets this dismiss broadcast fire at most once.
        val pendingCancelIntent = PendingIntent.getBroadcast(
            context,
            id,
            cancelIntent,
            PendingIntent.FLAG_ONE_SHOT
        )
        //設定通知鈴聲
        val defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // builder is a var because the Glide callback later adds the picture style to this same
        // builder.
        var builder: NotificationCompat.Builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(false)
            .setSound(defaultRingtoneUri)
            .setContentIntent(pendingIntent)
            .setDeleteIntent(pendingCancelIntent)
        // Null, empty or whitespace-only URLs skip the image load entirely.
        if (pictureUrl != null && pictureUrl.trim().length > 0) {
            Glide.with(context).asBitmap().load(pictureUrl).into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    builder = builder.setStyle(
                        NotificationCompat.BigPictureStyle().bigPicture(resource)
                    )
                    // The picture arrives after the notification was posted: post it again with
                    // the picture, without a second alert.
                    mManager.notify(id, builder.setOnlyAlertOnce(true).build())
                }
            })
        }
        // A non-blank link is stored under "link" in the notification's extras, not in either
        // broadcast intent.
        if (deepLinkUrl != null && deepLinkUrl.trim().length > 0) {
            val bundle = Bundle()
            bundle.putString("link", deepLinkUrl)
            builder = builder.setExtras(bundle)
        }
        return builder.build()
    }
    /**
     * Re-creating an existing channel id only updates its name and description; the importance set
     * the first time stays.
     */
    private fun createNotificationChannel(context: Context) {
        val channelName = "Push"
        // IMPORTANCE_HIGH lets notifications on this channel make sound and show as heads-up.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(CHANNEL_ID, channelName, importance)
        notificationChannel.description = "Push Description"
        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
    }
}
