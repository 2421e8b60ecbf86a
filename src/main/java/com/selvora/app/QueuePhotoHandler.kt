/*
 * Forwards a photo path and item id to the view model's queuePhoto.
 */
package com.selvora.app

internal class QueuePhotoHandler(
    private val vm: AppViewModel
) : (String, Int) -> Unit {
    override fun invoke(path: String, itemId: Int) {
        vm.queuePhoto(path, itemId)
    }
}
