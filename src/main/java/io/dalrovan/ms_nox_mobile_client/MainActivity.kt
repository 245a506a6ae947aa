/*
 * Hosts the Flutter UI using FlutterActivity's default behavior, adding nothing of its own.
 */
package io.dalrovan.ms_nox_mobile_client

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
