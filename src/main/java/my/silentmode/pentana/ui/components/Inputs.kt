/*
 * Shared form controls in the app's style. PentButton turns into a spinner while loading.
 * PentTextField is an outlined field with single- or multi-line modes and an optional error line.
 * PhotoPickerTile is either an add prompt or a summary of the picked file. Each one is stateless:
 * the caller owns every value and receives events back through callbacks.
 */
package my.silentmode.pentana.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

@Composable
fun PentButton(
    text: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    loading: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // loading also disables the button, so a tap can't start the action again while it runs. The
    // button is at least 48dp tall in both modes.
    Button(onClick = onClick, enabled = enabled && !loading, modifier = modifier.heightIn(min = 48.dp)) {
        if (loading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text(text)
    }
}

@Composable
fun PentTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    placeholder: String? = null,
    multiline: Boolean = false,
    isError: Boolean = false,
    supportingText: String? = null,
) {
    // A null placeholder or supportingText passes no slot at all. multiline removes the
    // single-line limit and makes the field start at 4 lines tall.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = !multiline,
        minLines = if (multiline) 4 else 1,
        isError = isError,
        supportingText = supportingText?.let { { Text(it) } },
    )
}

/** The picked photo (thumbnail, name, size, a clear button), or a tile that opens the picker. */
@Composable
fun PhotoPickerTile(
    name: String?,
    sizeLabel: String?,
    preview: ImageBitmap?,
    onPick: () -> Unit,
    onClear: () -> Unit,
    addLabel: String,
) {
    val shape = RoundedCornerShape(12.dp)
    // The whole row is the tap target, even once a photo is picked, so tapping the summary reopens
    // the picker. Clipping before the border and clickable keeps the ripple inside the rounded
    // shape.
    Row(
        Modifier.fillMaxWidth().clip(shape).border(1.dp, MaterialTheme.colorScheme.outlineVariant, shape)
            .clickable(onClick = onPick).padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // name picks the mode. A null name shows the add prompt and ends the row early, so preview
        // and sizeLabel matter only once a name is set.
        if (name == null) {
            Icon(Icons.Filled.AddPhotoAlternate, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Text(addLabel, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.colorScheme.primary)
            return@Row
        }
        // A name without a preview still shows, just without the thumbnail.
        if (preview != null) {
            Image(preview, contentDescription = null, modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop)
        }
        Column(Modifier.weight(1f)) {
            Text(name, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
            if (sizeLabel != null) Text(sizeLabel, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The close button handles its own click, so it clears the photo without also opening the
        // picker.
        IconButton(onClick = onClear) { Icon(Icons.Filled.Close, contentDescription = "Remove photo") }
    }
}
