package ru.evsatix.kiosk;

import android.content.Intent;

/**
 * Интреейс позволяет получить информацию о том, что ответ поступил только тем классам,
 * которые подписаны
 */
public interface IAmSubscribed {

    void onSubscriptionMethodReturned(Intent data, int requestCode);
}
