/*
 * Turns PackageInstaller status broadcasts into results on InstallEvents.results. Pending user
 * action launches the confirmation intent and publishes a failure only if that launch can't
 * happen. Success publishes nothing, an abort becomes a cancellation, and any other status becomes
 * a classified failure.
 */
package com.eltavex.canales.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build

/**
 * Recibe el estado de la instalación desde PackageInstaller. Cuando hace
 * falta la confirmación del usuario abre el instalador nativo; el resultado
 * final lo publica en [InstallEvents].
 */
class UpdateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra defaults to STATUS_FAILURE, so it lands in the generic failure
        // branch.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE,
        )
        // orEmpty turns a missing message into an empty string, so the text checks below never see
        // null.
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE).orEmpty()
        // Indicios del rechazo por firma.
        val sigIncompatible = message.contains("signature", ignoreCase = true) ||
            message.contains("UPDATE_INCOMPATIBLE")

        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                @Suppress("DEPRECATION")
                val confirm = if (Build.VERSION.SDK_INT >= 33) {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
                } else {
                    intent.getParcelableExtra(Intent.EXTRA_INTENT)
                }
                // launched is false when no confirmation intent arrived or startActivity throws;
                // NEW_TASK is required because a receiver context has no activity task.
                val launched = confirm != null && runCatching {
                    context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }.isSuccess
                if (!launched) {
                    InstallEvents.results.value = InstallResult.Failed(
                        InstallResult.Failed.Reason.INSTALLER_UNAVAILABLE, status,
                    )
                }
            }
            PackageInstaller.STATUS_SUCCESS ->
                // Éxito: no se publica ningún resultado.
                Unit
            PackageInstaller.STATUS_FAILURE_ABORTED ->
                InstallEvents.results.value = InstallResult.Cancelled(message)
            else -> InstallEvents.results.value = InstallResult.Failed(
                when {
                    // Signature hints are checked first, so a STORAGE status whose message
                    // mentions "signature" is reported as SIGNATURE.
                    sigIncompatible -> InstallResult.Failed.Reason.SIGNATURE
                    status == PackageInstaller.STATUS_FAILURE_STORAGE ->
                        InstallResult.Failed.Reason.STORAGE
                    else -> InstallResult.Failed.Reason.OTHER
                },
                status,
                message,
            )
        }
    }
}
