// Stand-in for the ad service's JavaScript, the part that runs in the SDK's engine. It answers from
// what it is handed at run time, never from a fixed ad:
//   AdService.offers[placementName]   what to show for a placement: { kind, ad, uiComponents, params,
//                                      requiredInfo, rewardText, rewardFrequency }; kind is web, mraid,
//                                      vast, webtraffic, requiredInfo or noAd
//   AdService.webViewConfiguration    the ApplySettings event handed to each web view model
//   AdService.answers[eventName]      what the web view models answer to a published event
// It calls the SDK back through the objects that the SDK registers with the engine
// (HYPRPresentationListener, DraraTixPresenterEvents) and records each call it receives.
var AdService = {
  calls: [],
  offers: {},
  answers: {},
  webViewConfiguration: null,
  placement: null,
  record: function (name, args) {
    this.calls.push(name + JSON.stringify(Array.prototype.slice.call(args)));
  },
  log: function () {
    return this.calls.join("\n");
  }
};

var HYPRPresentationController = {
  showFullscreenAd: function (placementName) {
    AdService.record("showFullscreenAd", arguments);
    AdService.placement = placementName;
    var offer = AdService.offers[placementName] || { kind: "noAd" };
    var ad = JSON.stringify(offer.ad || {});
    var ui = JSON.stringify(offer.uiComponents || {});
    var params = JSON.stringify(offer.params || {});
    var listener = HYPRPresentationListener;
    switch (offer.kind) {
      case "web": listener.showWebOffer(ad, ui, placementName, Date.now(), params); break;
      case "mraid": listener.showMraidOffer(ad, ui, placementName, Date.now(), params); break;
      case "vast": listener.showVastOffer(ad, placementName, Date.now(), params, ui); break;
      case "webtraffic": listener.showWebtrafficOffer(ad, ui, placementName, Date.now(), params); break;
      case "requiredInfo": listener.showRequiredInfo(JSON.stringify(offer.requiredInfo || []), ui); return;
      default: listener.showNoAd(ui); return;
    }
    listener.adStarted(placementName);
  },
  adRewarded: function () {
    AdService.record("adRewarded", arguments);
    var offer = AdService.offers[AdService.placement] || {};
    HYPRPresentationListener.adRewarded(AdService.placement, offer.rewardText || "", offer.rewardFrequency || 0);
  },
  adDismissed: function (completed) {
    AdService.record("adDismissed", arguments);
    if (AdService.placement === null) return;
    if (completed) HYPRPresentationListener.adFinished(AdService.placement);
    else HYPRPresentationListener.adCanceled(AdService.placement);
  },
  requiredInfoPresentationCompletedWithParams: function (params) {
    AdService.record("requiredInfoPresentationCompletedWithParams", arguments);
  },
  requiredInfoPresentationCancelled: function () {
    AdService.record("requiredInfoPresentationCancelled", arguments);
  }
};

var HYPREventController = {
  sendWebTrafficVisitEvent: function (eventName, eventValue) {
    AdService.record("sendWebTrafficVisitEvent", arguments);
  },
  sendWebTrafficTimeSpent: function (webTrafficId, timeSpent) {
    AdService.record("sendWebTrafficTimeSpent", arguments);
  },
  sendPixelTrackingEvents: function (trackingUrls) {
    AdService.record("sendPixelTrackingEvents", arguments);
  }
};

var DraraTixAdProgressTracking = {
  startAdProgressTracking: function (viewing) {
    AdService.record("startAdProgressTracking", arguments);
  },
  updateAdProgressState: function (state, viewingId) {
    AdService.record("updateAdProgressState", arguments);
  },
  updateAdClosedAction: function (reason, viewingId) {
    AdService.record("updateAdClosedAction", arguments);
  }
};

var DraraTixWebViewModels = {
  models: {},
  createWebViewModel: function (identifier, placementName, parentIdentifier) {
    AdService.record("createWebViewModel", arguments);
    this.models[identifier] = { placementName: placementName, parent: parentIdentifier };
  },
  publishEvent: function (identifier, eventName, data) {
    AdService.record("publishEvent", arguments);
    if (eventName === "getWebViewConfigurationString") {
      return JSON.stringify(AdService.webViewConfiguration);
    }
    return AdService.answers[eventName];
  },
  rebound: function (placementName, nextIdentifier, previousIdentifier) {
    AdService.record("rebound", arguments);
    this.models[nextIdentifier] = this.models[previousIdentifier];
  },
  // Asks the web view of a view model to do something: event is a presenter event with its type.
  post: function (identifier, event) {
    DraraTixPresenterEvents.postEvent(identifier, JSON.stringify(event));
  }
};
