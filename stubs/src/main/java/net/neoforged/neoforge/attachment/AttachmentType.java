// Stand-in for NeoForge 21.1: AttachmentType.
package net.neoforged.neoforge.attachment;

public final class AttachmentType<T> {
}
