package app.resources

import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Passes the key and value descriptors unchanged to MapDescriptorBase and adds nothing.
 */
internal class KeyValueDescriptor(
    serialName: String,
    keyDescriptor: SerialDescriptor,
    valueDescriptor: SerialDescriptor
) : MapDescriptorBase(serialName,
    keyDescriptor,
    valueDescriptor
)
