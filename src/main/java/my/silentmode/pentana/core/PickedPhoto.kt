package my.silentmode.pentana.core

import android.graphics.Bitmap

/** A photo picked for upload: JPEG [bytes], a small [preview] and what the tile shows. */
class PickedPhoto(val name: String, val sizeLabel: String, val preview: Bitmap, val bytes: ByteArray)
