/*
 * Resolves one link into a title and stream address in the background. It first rewrites the host
 * names in a local copy of the link's URL, then picks a host-specific Serv resolver by substring
 * match and runs it. The resolver's integer status becomes an LReq. On success the LReq holds the
 * resolver's title and URL. On failure its title is "ERROR" and its url field holds a reason. For
 * videopremium.me only, a second resolver also runs on the same link, and its URL fills the LReq's
 * third field.
 */
package it.sydenor.andstream;

import android.content.Context;

import com.octo.android.robospice.request.SpiceRequest;

import it.sydenor.andstream.serv.A180upload;
import it.sydenor.andstream.serv.Akstream;
import it.sydenor.andstream.serv.Allmyvideos;
import it.sydenor.andstream.serv.Axavid;
import it.sydenor.andstream.serv.Backin;
import it.sydenor.andstream.serv.Cloudtime;
import it.sydenor.andstream.serv.Cloudvidz;
import it.sydenor.andstream.serv.Cloudzilla;
import it.sydenor.andstream.serv.Daclips;
import it.sydenor.andstream.serv.Divxstage;
import it.sydenor.andstream.serv.Ecostream;
import it.sydenor.andstream.serv.Exashare;
import it.sydenor.andstream.serv.Faststream;
import it.sydenor.andstream.serv.Fastvideo;
import it.sydenor.andstream.serv.Filenuke;
import it.sydenor.andstream.serv.Firedrive;
import it.sydenor.andstream.serv.Flashdrive;
import it.sydenor.andstream.serv.Flashx;
import it.sydenor.andstream.serv.Gamovideo;
import it.sydenor.andstream.serv.Gorillavid;
import it.sydenor.andstream.serv.Hellsmedia;
import it.sydenor.andstream.serv.Ishared;
import it.sydenor.andstream.serv.Junkyvideo;
import it.sydenor.andstream.serv.Megahd;
import it.sydenor.andstream.serv.Megavids;
import it.sydenor.andstream.serv.Mightyupload;
import it.sydenor.andstream.serv.Moevideo;
import it.sydenor.andstream.serv.Mooshare;
import it.sydenor.andstream.serv.MovReel;
import it.sydenor.andstream.serv.MovShare;
import it.sydenor.andstream.serv.MuchShare;
import it.sydenor.andstream.serv.Mystream;
import it.sydenor.andstream.serv.NovaMov;
import it.sydenor.andstream.serv.NowvideoAg;
import it.sydenor.andstream.serv.NowvideoAt;
import it.sydenor.andstream.serv.NowvideoCh;
import it.sydenor.andstream.serv.NowvideoCo;
import it.sydenor.andstream.serv.NowvideoSx;
import it.sydenor.andstream.serv.PlayedTo;
import it.sydenor.andstream.serv.Primeshare;
import it.sydenor.andstream.serv.Putlocker;
import it.sydenor.andstream.serv.Rapidvideo;
import it.sydenor.andstream.serv.Serv;
import it.sydenor.andstream.serv.Sharedsx;
import it.sydenor.andstream.serv.Sharerepo;
import it.sydenor.andstream.serv.Sharesix;
import it.sydenor.andstream.serv.Sharevid;
import it.sydenor.andstream.serv.Sharexvid;
import it.sydenor.andstream.serv.SlickVid;
import it.sydenor.andstream.serv.SockShare;
import it.sydenor.andstream.serv.Speedvideo;
import it.sydenor.andstream.serv.Streamclouds;
import it.sydenor.andstream.serv.Streaminto;
import it.sydenor.andstream.serv.Thevideome;
import it.sydenor.andstream.serv.Tumitv;
import it.sydenor.andstream.serv.UploadC;
import it.sydenor.andstream.serv.Veehd;
import it.sydenor.andstream.serv.VidBull;
import it.sydenor.andstream.serv.VidHog;
import it.sydenor.andstream.serv.VidSpot;
import it.sydenor.andstream.serv.VidTo;
import it.sydenor.andstream.serv.Videla;
import it.sydenor.andstream.serv.VideoMega;
import it.sydenor.andstream.serv.VideoMeh;
import it.sydenor.andstream.serv.VideoWeed;
import it.sydenor.andstream.serv.VideoWood;
import it.sydenor.andstream.serv.Videopremium;
import it.sydenor.andstream.serv.Videott;
import it.sydenor.andstream.serv.Vidpaid;
import it.sydenor.andstream.serv.Vidplay;
import it.sydenor.andstream.serv.Vidstream;
import it.sydenor.andstream.serv.Vidup;
import it.sydenor.andstream.serv.Vidx;
import it.sydenor.andstream.serv.Vidzi;
import it.sydenor.andstream.serv.Vivosx;
import it.sydenor.andstream.serv.Vk;
import it.sydenor.andstream.serv.Vodlocker;
import it.sydenor.andstream.serv.Vshare;
import it.sydenor.andstream.serv.Vvids;
import it.sydenor.andstream.serv.Wilbi;
import it.sydenor.andstream.serv.Xvidstage;
import it.sydenor.andstream.serv.Youwatch;
import it.sydenor.andstream.serv.Zinwa;

/**
 * RoboSpice request typed on LReq; the framework calls loadDataFromNetwork off the UI thread and
 * delivers the returned LReq to the request's listener.
 */
public class GetTitleRequest extends SpiceRequest<LReq> {

	/**
	 * Link whose url is resolved; its url field is only read here, and every rewrite goes into a
	 * local variable.
	 */
	private MainFragment.Link link;
	/**
	 * Context passed unchanged into each resolver's constructor.
	 */
	private Context c;

	public GetTitleRequest(final Context c, final MainFragment.Link link) {
		super(LReq.class);
		this.link = link;
		this.c = c;
	}

	/**
	 * Returns the same Link the request was built with, so whoever receives the result can tell
	 * which link it belongs to.
	 */
	public MainFragment.Link getLink() {
		return link;
	}

	@Override
	public LReq loadDataFromNetwork() {
		// mS is the primary resolver and sec an optional second one; both stay null unless a host
		// branch below assigns them.
		Serv mS = null;
		String url = link.url;
		Serv sec = null;

		if (url.contains("videopremium.net"))
			url = url.replace("videopremium.net", "videopremium.me");
		if (url.contains("videopremium.tv"))
			url = url.replace("videopremium.tv", "videopremium.me");

		if (url.contains("www.videopremium.me"))
			url = url.replace("www.videopremium.me", "videopremium.me");

		if (url.contains("allmyvideos.com"))
			url = url.replace("allmyvideos.com", "allmyvideos.net");

		if (url.contains("gorillavid.com"))
			url = url.replace("gorillavid.com", "gorillavid.in");

		// After this rewrite, putlocker.com links match the firedrive.com branch and are resolved
		// by Firedrive.
		if (url.contains("putlocker.com"))
			url = url.replace("putlocker.com", "firedrive.com");

		if (url.contains("nowvideo.eu"))
			url = url.replace("nowvideo.eu", "nowvideo.sx");

		if (url.contains("nowvideo.li"))
			url = url.replace("nowvideo.li", "nowvideo.sx");

		if (url.contains("movshare.ag"))
			url = url.replace("movshare.ag", "movshare.net");

		if (url.contains("movshare.sx"))
			url = url.replace("movshare.sx", "movshare.net");

		if (url.contains("http://movshare.net"))
			url = url.replace("http://movshare.net", "http://www.movshare.net");

		// The chain tests contains() on the whole URL, so a host name appearing anywhere, even in
		// a path or query, counts, and the first hit wins; "nowvideo.co" would also catch a
		// "nowvideo.com" address. Several hosts share one resolver class (divxstage.eu/.to,
		// rapidvideo.tv/.org, moevideo/playreplay, daclips.in/.com).
		if (url.contains("putlocker.com")) {
			mS = new Putlocker(c);
		} else if (url.contains("firedrive.com")) {
			mS = new Firedrive(c);
		} else if (url.contains("nowvideo.ch")) {
			mS = new NowvideoCh(c);
		} else if (url.contains("nowvideo.sx")) {
			mS = new NowvideoSx(c);
		} else if (url.contains("nowvideo.co")) {
			mS = new NowvideoCo(c);
		} else if (url.contains("nowvideo.ag")) {
			mS = new NowvideoAg(c);
		} else if (url.contains("nowvideo.at")) {
			mS = new NowvideoAt(c);
		} else if (url.contains("vk.com")) {
			mS = new Vk(c);
		} else if (url.contains("vidto.me")) {
			mS = new VidTo(c);
		} else if (url.contains("vidspot.net")) {
			mS = new VidSpot(c);
		} else if (url.contains("allmyvideos.net")) {
			mS = new Allmyvideos(c);
		} else if (url.contains("streamcloud.eu")) {
			mS = new Streamclouds(c);
		} else if (url.contains("divxstage.eu")) {
			mS = new Divxstage(c);
		} else if (url.contains("divxstage.to")) {
			mS = new Divxstage(c);
		} else if (url.contains("ecostream.tv")) {
			mS = new Ecostream(c);
		} else if (url.contains("movshare.net")) {
			mS = new MovShare(c);
		} else if (url.contains("novamov.com")) {
			mS = new NovaMov(c);
		} else if (url.contains("sockshare.com")) {
			mS = new SockShare(c);
		} else if (url.contains("videoweed.es")) {
			mS = new VideoWeed(c);
		} else if (url.contains("vidx.to")) {
			mS = new Vidx(c);
		} else if (url.contains("mightyupload.com")) {
			mS = new Mightyupload(c);
		} else if (url.contains("cloudvidz.net")) {
			mS = new Cloudvidz(c);
		} else if (url.contains("played.to")) {
			mS = new PlayedTo(c);
		} else if (url.contains("flashx.tv")) {
			mS = new Flashx(c);
		} else if (url.contains("slickvid.com")) {
			mS = new SlickVid(c);
		} else if (url.contains("vidhog.com")) {
			mS = new VidHog(c);
		} else if (url.contains("muchshare.net")) {
			mS = new MuchShare(c);
		} else if (url.contains("vidbull.com")) {
			mS = new VidBull(c);
		} else if (url.contains("movreel.com")) {
			mS = new MovReel(c);
		} else if (url.contains("videopremium.me")) {
			// This is the only branch that sets sec: the same resolver class is built twice, with
			// false and with true, and the true instance's getUrl later fills urlStreamVid.
			mS = new Videopremium(false, c);
			sec = new Videopremium(true, c);
		} else if (url.contains("zinwa.com")) {
			mS = new Zinwa(c);
		} else if (url.contains("vodlocker.com")) {
			mS = new Vodlocker(c);
		} else if (url.contains("sharevid.org")) {
			mS = new Sharevid(c);
		} else if (url.contains("mega-vids.com")) {
			mS = new Megavids(c);
		} else if (url.contains("filenuke.com")) {
			mS = new Filenuke(c);
		} else if (url.contains("youwatch.org")) {
			mS = new Youwatch(c);
		} else if (url.contains("mooshare.biz")) {
			mS = new Mooshare(c);
		} else if (url.contains("wilbi.net")) {
			mS = new Wilbi(c);
		} else if (url.contains("vidup.me")) {
			mS = new Vidup(c);
		} else if (url.contains("hellsmedia.com")) {
			mS = new Hellsmedia(c);
		} else if (url.contains("gorillavid.in")) {
			mS = new Gorillavid(c);
		} else if (url.contains("uploadc.com")) {
			mS = new UploadC(c);
		} else if (url.contains("sharexvid.com")) {
			mS = new Sharexvid(c);
		} else if (url.contains("vidpaid.com")) {
			mS = new Vidpaid(c);
		} else if (url.contains("ishared.eu")) {
			mS = new Ishared(c);
		} else if (url.contains("exashare.com")) {
			mS = new Exashare(c);
		} else if (url.contains("speedvideo.net")) {
			mS = new Speedvideo(c);
		} else if (url.contains("thevideo.me")) {
			mS = new Thevideome(c);
		} else if (url.contains("videla.org")) {
			mS = new Videla(c);
		} else if (url.contains("rapidvideo.tv")) {
			mS = new Rapidvideo(c);
		} else if (url.contains("rapidvideo.org")) {
			mS = new Rapidvideo(c);
		} else if (url.contains("veehd.com")) {
			mS = new Veehd(c);
		} else if (url.contains("fastvideo.eu")) {
			mS = new Fastvideo(c);
		} else if (url.contains("backin.net")) {
			mS = new Backin(c);
		} else if (url.contains("video.tt")) {
			mS = new Videott(c);
		} else if (url.contains("moevideo.net")) {
			mS = new Moevideo(c);
		} else if (url.contains("playreplay.net")) {
			mS = new Moevideo(c);
		} else if (url.contains("daclips.in")) {
			mS = new Daclips(c);
		} else if (url.contains("daclips.com")) {
			mS = new Daclips(c);
		} else if (url.contains("faststream.in")) {
			mS = new Faststream(c);
		} else if (url.contains("shared.sx")) {
			mS = new Sharedsx(c);
		} else if (url.contains("vshare.eu")) {
			mS = new Vshare(c);
		} else if (url.contains("axavid.com")) {
			mS = new Axavid(c);
		} else if (url.contains("flashdrive.cc")) {
			mS = new Flashdrive(c);
		} else if (url.contains("v-vids.com")) {
			mS = new Vvids(c);
		} else if (url.contains("primeshare.tv")) {
			mS = new Primeshare(c);
		} else if (url.contains("streamin.to")) {
			mS = new Streaminto(c);
		} else if (url.contains("videomega.tv")) {
			mS = new VideoMega(c);
		} else if (url.contains("videowood.tv")) {
			mS = new VideoWood(c);
		} else if (url.contains("videomeh.com")) {
			mS = new VideoMeh(c);
		} else if (url.contains("xvidstage.com")) {
			mS = new Xvidstage(c);
		} else if (url.contains("sharesix.com")) {
			mS = new Sharesix(c);
		} else if (url.contains("vidstream.in")) {
			mS = new Vidstream(c);
		} else if (url.contains("sharerepo.com")) {
			mS = new Sharerepo(c);
		} else if (url.contains("akstream.net")) {
			mS = new Akstream(c);
		} else if (url.contains("junkyvideo.com")) {
			mS = new Junkyvideo(c);
		} else if (url.contains("mystream.la")) {
			mS = new Mystream(c);
		} else if (url.contains("tumi.tv")) {
			mS = new Tumitv(c);
		} else if (url.contains("vivo.sx")) {
			mS = new Vivosx(c);
		} else if (url.contains("vidplay.net")) {
			mS = new Vidplay(false, "", c);
		} else if (url.contains("180upload.com")) {
			mS = new A180upload(false, "", c);
		} else if (url.contains("cloudtime.to")) {
			mS = new Cloudtime(c);
		} else if (url.contains("cloudzilla.to")) {
			mS = new Cloudzilla(c);
		} else if (url.contains("vidzi.tv")) {
			mS = new Vidzi(c);
		} else if (url.contains("megahd.tv")) {
			mS = new Megahd(c);
		} else if (url.contains("gamovideo.com")) {
			mS = new Gamovideo(c);
		}

		// Each path below assigns result, so null is never returned.
		LReq result = null;

		if (mS != null) {// supported host

			// Resolvers receive link.url as given; the rewritten local url only steers the host
			// match above. init returns a status code whose negative values are mapped to errors
			// below.
			int aPis = mS.init(link.url);

			// When a second resolver exists and the first one succeeded, the second one's status
			// code decides success or error; an error of the first one stands.
			if (sec != null) {
				// sec.init runs even when the first resolver already failed, so both network
				// attempts always happen for this host. Example: aPis 1 and aSec -3 yields
				// SOCKET_TIMEOUT, while aPis -1 and aSec 1 stays a 404.
				int aSec = sec.init(link.url);

				if (aPis == 1)
					aPis = aSec;
			}

			// Only -1, -2, -3, -6 and -7 count as errors; any other value, such as 1, 0, -4 or -5,
			// takes the success branch and reads getTitle and getUrl. Each error puts "ERROR" in
			// the title and the reason in the url field, e.g. -7 gives title "ERROR" with url
			// "CAPTCHA".
			if (aPis == -1) {// 404
				result = new LReq("ERROR", "404");
			} else if (aPis == -2) {// generic error
				result = new LReq("ERROR", "generic");
			} else if (aPis == -3) {// time out
				result = new LReq("ERROR", "SOCKET_TIMEOUT");
			} else if (aPis == -6) {// still converting!!!
				result = new LReq("ERROR", "CONVERTING");
			} else if (aPis == -7) {// captcha required
				result = new LReq("ERROR", "CAPTCHA");
			} else {

				// sec is non-null only for videopremium.me links, so every other host gets an LReq
				// whose urlStreamVid is the empty string.
				if (sec != null) {
					result = new LReq(mS.getTitle(), mS.getUrl(), sec.getUrl());
				} else {
					result = new LReq(mS.getTitle(), mS.getUrl());
				}

			}
		} else {
			// An unmatched host yields the same pair as status -2, so a caller cannot tell an
			// unsupported host from a resolver's generic failure.
			result = new LReq("ERROR", "generic");
		}

		return result;
	}
}
