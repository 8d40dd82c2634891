package ru.bralebex.app.ui

/**
 * Ignores its argument and always returns null, whatever value it receives.
 */
object ChatMediaAttachmentItemNoValue : Function1<Any?, Nothing?> {
    public override operator fun invoke(`value`: Any?): Nothing? = null
}
