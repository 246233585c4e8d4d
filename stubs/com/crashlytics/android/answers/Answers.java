// Stand-in for Crashlytics' Answers kit (usage analytics service, not served by any registry): sends nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
