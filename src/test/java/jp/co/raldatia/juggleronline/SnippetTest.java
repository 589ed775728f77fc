/*
 * Checks Snippet's emulator test against chosen Build.BOARD values. Also checks its VPN test
 * against networks registered with Robolectric's ConnectivityManager shadow, each with a chosen
 * transport and chosen capabilities.
 */
package jp.co.raldatia.juggleronline;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SnippetTest {

    @Test
    public void isEmulatorOnlyForGoldfishBoards() {
        // A board name that begins with goldfish counts as an emulator; one that only contains it
        // further on does not.
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "goldfish_arm64");
        assertTrue(Snippet.IsEmulator());
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "msm8998-goldfish");
        assertFalse(Snippet.IsEmulator());
    }

    /**
     * Registers a network with one transport type. When notVpn is false, NET_CAPABILITY_NOT_VPN is
     * removed, giving the combination the VPN check looks for.
     */
    private static void addNetwork(ConnectivityManager manager, int id, int transport, boolean notVpn) {
        Network network = ShadowNetwork.newInstance(id);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        if (!notVpn) {
            shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        }
        // The active network's info is reused as the new network's NetworkInfo.
        shadowOf(manager).addNetwork(network, manager.getActiveNetworkInfo());
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
    }

    @Test
    public void isConnectedVpnWhenAnyNetworkIsAVpnWithoutNotVpn() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks at all, the answer must be false.
        shadowOf(manager).clearAllNetworks();
        assertFalse(Snippet.IsConnectedVpn(context));
        // A network that disconnected has no capabilities any more.
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(99), manager.getActiveNetworkInfo());
        // A network with no capabilities must not count as a VPN, nor break the check.
        assertFalse(Snippet.IsConnectedVpn(context));

        addNetwork(manager, 100, NetworkCapabilities.TRANSPORT_WIFI, true);
        addNetwork(manager, 101, NetworkCapabilities.TRANSPORT_VPN, true);
        // A VPN transport alone is not enough while NOT_VPN is still present.
        assertFalse(Snippet.IsConnectedVpn(context));

        addNetwork(manager, 102, NetworkCapabilities.TRANSPORT_VPN, false);
        // Adding a VPN-transport network without NOT_VPN makes the result true, even alongside the
        // earlier networks.
        assertTrue(Snippet.IsConnectedVpn(context));
    }
}
