/*
 * Binds a list of cards to a member's session. The Builder takes the session id, the card list and
 * the observers, and build() creates the request, which copies them and calls startRequest() right
 * away. setParams turns each CardInfo into a JSON object holding its type, number, bank and
 * holder, and sends them as a "cards" array to "member/bind_card/1". The reply is not read.
 */
package com.misarel.request;

import com.misarel.item.CardInfo;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver2;
import com.misarel.request.base.MultiLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindCardInfoRequest extends MultiLoader<Object> {

    public static class Builder {

        private String sessionId;;
        private List<CardInfo> cards;

        private OnParseObserver2<? super Object> parseObserver = null;
        private OnLoadObserver2 loadObserver = null;
        private OnFailSessionObserver2 failSessionObserver = null;

        public Builder() {
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * The list is kept by reference. It must be non-null by the time the body is built,
         * because setParams iterates it directly; an empty list sends "cards": [].
         */
        public Builder setCards(List<CardInfo> cards) {
            this.cards = cards;
            return this;
        }

        public Builder setObserverListener(OnParseObserver2<? super Object> parseObserver,
                OnLoadObserver2 loadObserver, OnFailSessionObserver2 failSessionObserver) {
            this.parseObserver = parseObserver;
            this.loadObserver = loadObserver;
            this.failSessionObserver = failSessionObserver;
            return this;
        }

        public BindCardInfoRequest build() {
            return new BindCardInfoRequest(this);
        }
    }

    public static final int HASH_CODE = BindCardInfoRequest.class.getSimpleName().hashCode();

    private String sessionId;;
    private List<CardInfo> cards;

    private BindCardInfoRequest(Builder builer) {
        super(builer.failSessionObserver, null, builer.loadObserver, builer.parseObserver, false, false);

        this.sessionId = builer.sessionId;
        this.cards = builer.cards;

        startRequest();
    }

    @Override
    protected String parseBody(JSONObject json) throws JSONException {
        return "";
    }

    @Override
    protected String getApi() {
        return "member/bind_card/1";
    }

    @Override
    protected void setParams(JSONObject json) {

        try {
            json.put("sessionId", sessionId);

            JSONArray array = new JSONArray();
            // Produces one object per card, in list order. A null field on a card omits that key,
            // since put removes keys whose value is null.
            for (CardInfo cardInfo : cards) {
                JSONObject object = new JSONObject();
                object.put("type", cardInfo.type);
                object.put("cardNumber", cardInfo.cardNumber);
                object.put("depositBank", cardInfo.depositBank);
                object.put("cardHolder", cardInfo.cardHolder);
                array.put(object);
            }

            json.put("cards", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
