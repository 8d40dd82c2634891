/*
 * Passes an attachment Uri to persistUriForQueue with the name from UriFileInfo and returns the
 * File it produces.
 */
package ru.bralebex.app

import android.content.Context
import android.net.Uri

import java.io.File

import ru.bralebex.app.data.UriFileInfo

internal fun BralebexVm.persistAttachmentForQueue(context: Context, uri: Uri, info: UriFileInfo): File {
    return persistUriForQueue(context, uri, info.name)
}
