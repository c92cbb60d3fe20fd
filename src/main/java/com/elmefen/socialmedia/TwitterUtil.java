package com.elmefen.socialmedia;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * The one Twitter client, with the app's key and secret (SocialMediaUtil.twitter_appkey and
 * twitter_appsecret), and the request token of the sign-in under way.
 */
public class TwitterUtil {

    private static TwitterUtil instance;
    private Twitter twitter;
    private RequestToken requestToken;

    public static synchronized TwitterUtil getInstance() {
        if (instance == null) {
            instance = new TwitterUtil();
        }
        return instance;
    }

    public synchronized Twitter getTwitter() {
        if (twitter == null) {
            twitter = new TwitterFactory(new ConfigurationBuilder()
                    .setOAuthConsumerKey(SocialMediaUtil.twitter_appkey)
                    .setOAuthConsumerSecret(SocialMediaUtil.twitter_appsecret)
                    .build()).getInstance();
        }
        return twitter;
    }

    /** Forgets the client and request token of an earlier sign-in, both spent once it is done. */
    public synchronized void reset() {
        twitter = null;
        requestToken = null;
    }

    /** The token for the sign-in page, asked of Twitter once a sign-in; null when Twitter can't be reached. */
    public synchronized RequestToken getRequestToken() {
        if (requestToken == null) {
            try {
                requestToken = getTwitter().getOAuthRequestToken(SocialMediaUtil.TWITTER_CALLBACK_URL);
            } catch (TwitterException e) {
                return null;
            }
        }
        return requestToken;
    }
}
