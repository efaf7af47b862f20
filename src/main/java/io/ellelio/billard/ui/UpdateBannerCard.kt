/*
 * The update banner: the new version, its notes in the device's language, the status line while
 * there is one, and Update now / Later, both off while an update is busy.
 */
package io.ellelio.billard.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.ellelio.billard.R
import io.ellelio.billard.ui.theme.LocalBillardPalette
import io.ellelio.billard.update.UpdateManifest
import java.util.Locale

/** Offers [manifest]'s version; [status] is null until the update reports one. */
@Composable
fun UpdateBannerCard(
    manifest: UpdateManifest,
    status: String?,
    busy: Boolean,
    onInstall: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The palette supplies every colour of the banner.
    val p = LocalBillardPalette.current
    // The caller's modifier comes first, then a 12 dp margin around the card; widthIn caps it at
    // 460 dp, and fillMaxWidth fills up to that cap.
    Surface(
        modifier = modifier.padding(12.dp).widthIn(max = 460.dp).fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = p.panelElevated,
        shadowElevation = 18.dp,
        border = BorderStroke(1.dp, p.lineAccent),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // update_available is formatted with the manifest's versionName as its argument.
            Text(stringResource(R.string.update_available, manifest.versionName), color = p.accent, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The language is the device's default locale code, such as "de" or "en", not the
            // game's own language setting.
            Text(manifest.notes(Locale.getDefault().language), color = p.ink, fontSize = 14.sp, lineHeight = 19.sp)
            // The status line takes space only while status is non-null, so the banner grows by
            // one line once the update reports a status.
            if (status != null) Text(status, color = p.inkMute, fontSize = 13.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons are disabled while busy, so neither Later nor a second install can
                // be started during an update; each takes half the row's width.
                OutlinedButton(
                    onClick = onDismiss,
                    enabled = !busy,
                    modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(13.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = p.ink),
                    border = BorderStroke(1.dp, p.line),
                ) { Text(stringResource(R.string.update_later), fontSize = 14.sp) }
                // Update now is the filled accent button on the right, and Later is the outlined
                // one on the left.
                Button(
                    onClick = onInstall,
                    enabled = !busy,
                    modifier = Modifier.weight(1f).height(44.dp),
                    shape = RoundedCornerShape(13.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = p.accent, contentColor = p.onAccent),
                ) { Text(stringResource(R.string.update_now), fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            }
        }
    }
}
