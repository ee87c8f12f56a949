/*
 * Encoder that, for kind 1, writes a Map.Entry into an x90 stream as the key field and then the
 * value field; any other kind throws EncoderNotFoundException naming the data's class.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class EntryEncoder implements w90 {
	public final byte kind;
	public EntryEncoder(final byte kind) {
		this.kind = kind;
	}
	@Override
	public final void a(final Object data, final Object stream)  throws IOException {
		switch(kind) {
			case 1:
				final Map.Entry<Object, Object> entry = (Map.Entry<Object, Object>)data;
				final x90 s = (x90)stream;
				s.a(FieldDescriptors.key, entry.getKey());
				s.a(FieldDescriptors.value, entry.getValue());
				return;
			default:
				throw new EncoderNotFoundException("Couldn't find encoder for type " + data.getClass().getCanonicalName());
		}
	}
}
