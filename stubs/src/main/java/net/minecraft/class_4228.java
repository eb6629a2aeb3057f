// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import javax.sound.sampled.AudioFormat;

/** OggAudioStream: decodes Ogg Vorbis with JOrbis into 16-bit signed little-endian interleaved PCM. */
public class class_4228 implements class_4234 {
    private final InputStream input;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private final Info info = new Info();
    private final Comment comment = new Comment();
    private final DspState dsp = new DspState();
    private final Block block = new Block(dsp);
    private final AudioFormat format;
    private boolean lastPage;
    private boolean finished;

    /**
     * This decodes with JOrbis, where Minecraft's class uses LWJGL's stb_vorbis. The Vorbis
     * headers are read here, so input that is not Ogg Vorbis, or is cut short before three
     * headers, fails with IOException from the constructor.
     */
    public class_4228(InputStream inputStream) throws IOException {
        this.input = inputStream;
        sync.init();
        info.init();
        comment.init();
        if (!readPage()) throw new IOException("Not an Ogg stream");
        stream.init(page.serialno());
        stream.pagein(page);
        int headers = 0;
        while (headers < 3) {
            int result = stream.packetout(packet);
            if (result == 1) {
                if (info.synthesis_headerin(comment, packet) < 0) throw new IOException("Not a Vorbis stream");
                headers++;
            } else if (result == 0) {
                if (!readPage()) throw new IOException("Vorbis headers cut short");
                stream.pagein(page);
            } else {
                throw new IOException("Broken Vorbis headers");
            }
        }
        dsp.synthesis_init(info);
        block.init(dsp);
        this.format = new AudioFormat(info.rate, 16, info.channels, true, false);
    }

    private boolean readPage() throws IOException {
        while (true) {
            int result = sync.pageout(page);
            if (result == 1) return true;
            if (result == -1) continue;
            int index = sync.buffer(4096);
            int read = input.read(sync.data, index, 4096);
            if (read <= 0) return false;
            sync.wrote(read);
        }
    }

    @Override
    public AudioFormat method_19719() {
        return format;
    }

    /** Decodes at least size bytes (fewer at the end of the stream; an empty buffer once it is over). */
    @Override
    public ByteBuffer method_19720(int size) throws IOException {
        byte[] out = new byte[Math.max(size, 1024)];
        int length = 0;
        float[][][] pcm = new float[1][][];
        int[] offsets = new int[info.channels];
        while (length < size) {
            int samples;
            while (length < size && (samples = dsp.synthesis_pcmout(pcm, offsets)) > 0) {
                int needed = length + samples * info.channels * 2;
                if (needed > out.length) out = Arrays.copyOf(out, Math.max(needed, out.length * 2));
                for (int i = 0; i < samples; i++) {
                    for (int channel = 0; channel < info.channels; channel++) {
                        int value = (int) (pcm[0][channel][offsets[channel] + i] * 32767.0F);
                        value = Math.max(-32768, Math.min(32767, value));
                        out[length++] = (byte) value;
                        out[length++] = (byte) (value >> 8);
                    }
                }
                dsp.synthesis_read(samples);
            }
            if (length >= size || finished) break;
            int result = stream.packetout(packet);
            if (result == 1) {
                if (block.synthesis(packet) == 0) dsp.synthesis_blockin(block);
            } else if (result == 0) {
                if (lastPage || !readPage()) {
                    finished = true;
                } else {
                    stream.pagein(page);
                    lastPage = page.eos() != 0;
                }
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(out, 0, length).flip();
        return buffer;
    }

    @Override
    public void close() throws IOException {
        block.clear();
        dsp.clear();
        info.clear();
        stream.clear();
        sync.clear();
        input.close();
    }
}
