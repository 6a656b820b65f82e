/*
 * Holds the string identifiers for categories, jobs, dependencies and groups, plus factory methods
 * that build each group with its list of dependency names. The lists mix job, dependency and group
 * names as plain strings, so the builders form a name-based graph. Priority 1 precedes 2, and 2
 * precedes both config and priority 3. Config precedes datapoints, both precede install, and
 * install precedes post-install. Queues come after all of these plus sleep, rate limit and install
 * tracking wait. PersistentJobs, a fixed-size list filled from these constants' values at class
 * initialization, names config, backfill, datapoint, install and queue jobs, but no public API
 * job.
 */
package com.kochava.measurement.base.job.internal;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * @exclude
 */
final public class Jobs {

    /**
     * Every builder passes a category as the second Group argument, which Group receives as
     * subModuleName, and passes the group identifier third, as category. For example, GroupSleep's
     * logger is built with "Base" and "GroupSleep".
     */
    public static String CategoryPublicApiPriority1 = "Public API Priority 1";
    public static String CategoryPublicApiPriority2 = "Public API Priority 2";
    public static String CategoryPublicApiPriority3 = "Public API Priority 3";
    public static String CategoryPublicApiPostInstall = "Public API Post Install";
    public static String CategoryConfig = "Config";
    public static String CategoryInstall = "Install";
    public static String CategoryQueues = "Queues";
    public static String CategorySleep = "Sleep";
    public static String CategoryRateLimiting = "Rate Limiting";
    public static String CategoryDatapoints = "Datapoints";

    // Jobs -- Queues
    static public String JobPayloadQueueClicks = "JobPayloadQueueClicks";
    static public String JobPayloadQueueUpdates = "JobPayloadQueueUpdates";
    static public String JobPayloadQueueIdentityLinks = "JobPayloadQueueIdentityLinks";
    static public String JobPayloadQueueSessions = "JobPayloadQueueSessions";
    static public String JobPayloadQueueEvents = "JobPayloadQueueEvents";

    // Jobs -- Config
    static public String JobConfig = "JobConfig";
    static public String JobConfigNotifyCompleted = "JobConfigNotifyCompleted";

    // Jobs -- Install
    static public String JobInstall = "JobInstall";
    static public String JobUpdateInstall = "JobUpdateInstall";

    // Job -- BackFill
    static public String JobBackFillPayloads = "JobBackFillPayloads";

    // Jobs -- Public API
    static public String JobExecuteAdvancedInstruction = "JobExecuteAdvancedInstruction";
    /**
     * Together with JobExecuteAdvancedInstruction, this and JobSetConsentState are the three jobs
     * of GroupPublicApiPriority1Complete. The seven names after them make up the jobs of
     * GroupPublicApiPriority2Complete.
     */
    static public String JobUpdatePrivacyProfile = "JobUpdatePrivacyProfile";
    static public String JobSetConsentState = "JobSetConsentState";
    static public String JobRegisterCustomIdentifier = "JobRegisterCustomIdentifier";
    static public String JobRegisterCustomValue = "JobRegisterCustomValue";
    static public String JobRegisterDeeplinksAugmentation = "JobRegisterDeeplinksAugmentation";
    static public String JobRegisterDeeplinkWrapperDomain = "JobRegisterDeeplinkWrapperDomain";
    static public String JobSetAppLimitAdTracking = "JobSetAppLimitAdTracking";
    static public String JobRegisterIdentityLink = "JobRegisterIdentityLink";
    static public String JobRetrieveInstallId = "JobRetrieveInstallId";

    /**
     * These two are listed by GroupPublicApiPostInstallComplete, so they sit behind install rather
     * than behind a priority tier.
     */
    static public String JobRetrieveInstallAttribution = "JobRetrieveInstallAttribution";
    static public String JobProcessDeferredDeeplink = "JobProcessDeferredDeeplink";

    // Event
    static public String JobBuildEvent = "JobBuildEvent";
    /**
     * With JobBuildEvent, this and JobRegisterDefaultEventParameter are the jobs of
     * GroupPublicApiPriority3Complete.
     */
    static public String JobProcessStandardDeeplink = "JobProcessStandardDeeplink";
    static public String JobRegisterDefaultEventParameter = "JobRegisterDefaultEventParameter";

    // Jobs -- Datapoints
    static public String JobAmazonAdvertisingId = "JobAmazonAdvertisingId";
    /**
     * These ten names form the jobs of GroupDatapointsComplete and also appear in PersistentJobs,
     * as the same set in a different order.
     */
    static public String JobGoogleAdvertisingId = "JobGoogleAdvertisingId";
    static public String JobGoogleReferrer = "JobGoogleReferrer";
    static public String JobSamsungCloudAdvertisingId = "JobSamsungCloudAdvertisingId";
    static public String JobGoogleAppSetId = "JobGoogleAppSetId";
    static public String JobHuaweiReferrer = "JobHuaweiReferrer";
    static public String JobHuaweiAdvertisingId = "JobHuaweiAdvertisingId";
    static public String JobSamsungReferrer = "JobSamsungReferrer";
    static public String JobMetaAttributionId = "JobMetaAttributionId";
    static public String JobMetaReferrer = "JobMetaReferrer";

    // Jobs that are persisted
    @NonNull
    static public List<String> PersistentJobs = Arrays.asList(
            // Config jobs
            JobConfig,
            JobConfigNotifyCompleted,

            // Backfill and datapoint jobs
            JobBackFillPayloads,
            JobGoogleReferrer,
            JobGoogleAdvertisingId,
            JobSamsungCloudAdvertisingId,
            JobGoogleAppSetId,
            JobAmazonAdvertisingId,
            JobHuaweiReferrer,
            JobHuaweiAdvertisingId,
            JobSamsungReferrer,
            JobMetaAttributionId,
            JobMetaReferrer,

            // Install jobs
            JobInstall,
            JobUpdateInstall,

            // Queue jobs
            JobPayloadQueueClicks,
            JobPayloadQueueUpdates,
            JobPayloadQueueIdentityLinks,
            JobPayloadQueueSessions,
            JobPayloadQueueEvents
    );

    /**
     * Dependency identifiers go into the same lists as job and group names. GroupSleep lists the
     * host and privacy profile sleep ones, GroupQueuesBase lists rate limit and install tracking
     * wait, and GroupInstallComplete lists DependencyInstallCompleted.
     */
    @NonNull
    static public String DependencyHostSleep = "DependencyHostSleep";
    @NonNull
    static public String DependencyPrivacyProfileSleep = "DependencyPrivacyProfileSleep";
    @NonNull
    static public String DependencyAttributionWait = "DependencyAttributionWait";
    @NonNull
    static public String DependencyInstallCompleted = "DependencyInstallCompleted";
    @NonNull
    static public String DependencyRateLimit = "DependencyRateLimit";
    @NonNull
    static public String DependencyInstallTrackingWait = "DependencyInstallTrackingWait";
    @NonNull
    static public String DependencyClickTrackingWait = "DependencyClickTrackingWait";
    @NonNull
    static public String DependencyIdentityLinkTrackingWait = "DependencyIdentityLinkTrackingWait";
    @NonNull
    static public String OrderIdEvents = "OrderIdEvents";

    // Groups
    @NonNull
    static public String GroupPublicApiPriority1Complete = "GroupPublicApiPriority1Complete";

    /**
     * Apart from priority 1 and sleep, each stage has a Start group listing what comes before it
     * and a Complete group reaching that Start group plus the stage's own jobs; for queues this
     * goes through GroupQueuesBase. Other stages list only Complete names.
     */
    @NonNull
    static public String GroupPublicApiPriority2Start = "GroupPublicApiPriority2Start";
    @NonNull
    static public String GroupPublicApiPriority2Complete = "GroupPublicApiPriority2Complete";

    @NonNull
    static public String GroupPublicApiPriority3Start = "GroupPublicApiPriority3Start";
    @NonNull
    static public String GroupPublicApiPriority3Complete = "GroupPublicApiPriority3Complete";

    @NonNull
    static public String GroupPublicApiPostInstallStart = "GroupPublicApiPostInstallStart";
    @NonNull
    static public String GroupPublicApiPostInstallComplete = "GroupPublicApiPostInstallComplete";

    @NonNull
    static public String GroupConfigStart = "GroupConfigStart";
    @NonNull
    static public String GroupConfigComplete = "GroupConfigComplete";

    @NonNull
    static public String GroupInstallStart = "GroupInstallStart";
    @NonNull
    static public String GroupInstallComplete = "GroupInstallComplete";

    @NonNull
    static public String GroupQueuesStart = "GroupQueuesStart";
    @NonNull
    static public String GroupQueuesComplete = "GroupQueuesComplete";
    @NonNull
    static public String GroupQueuesBase = "GroupQueuesBase";

    @NonNull
    static public String GroupSleep = "GroupSleep";

    @NonNull
    static public String GroupDatapointsStart = "GroupDatapointsStart";
    @NonNull
    static public String GroupDatapointsComplete = "GroupDatapointsComplete";

    /**
     * Priority 1 has no Start group, so this list holds no group and the public API chain begins
     * here. Like every builder here, it makes a new Group and list on each call.
     */
    static public Group buildGroupPublicApiPriority1Complete() {
        return new Group(
                "Base",
                Jobs.CategoryPublicApiPriority1,
                Jobs.GroupPublicApiPriority1Complete,
                Arrays.asList(
                        Jobs.JobExecuteAdvancedInstruction,
                        Jobs.JobUpdatePrivacyProfile,
                        Jobs.JobSetConsentState
                ));
    }

    /**
     * Besides the tier's seven jobs, this lists GroupPublicApiPriority2Start, which links the tier
     * to priority 1. GroupConfigStart and GroupPublicApiPriority3Start both list this group.
     */
    static public Group buildGroupPublicApiPriority2Complete() {
        return new Group(
                "Base",
                Jobs.CategoryPublicApiPriority2,
                Jobs.GroupPublicApiPriority2Complete,
                Arrays.asList(
                        Jobs.GroupPublicApiPriority2Start,
                        Jobs.JobRegisterCustomValue,
                        Jobs.JobRegisterCustomIdentifier,
                        Jobs.JobRegisterDeeplinksAugmentation,
                        Jobs.JobRegisterDeeplinkWrapperDomain,
                        Jobs.JobSetAppLimitAdTracking,
                        Jobs.JobRegisterIdentityLink,
                        Jobs.JobRetrieveInstallId
                ));
    }

    /**
     * Lists only GroupPublicApiPriority1Complete, so the whole priority 2 tier depends on priority
     * 1 through this one name.
     */
    static public Group buildGroupPublicApiPriority2Start() {
        return new Group(
                "Base",
                Jobs.CategoryPublicApiPriority2,
                Jobs.GroupPublicApiPriority2Start,
                Arrays.asList(
                        Jobs.GroupPublicApiPriority1Complete
                ));
    }

    /**
     * GroupQueuesStart lists this group, so the queue groups depend on the three priority 3 jobs.
     */
    static public Group buildGroupPublicApiPriority3Complete() {
        return new Group(
                "Base",
                Jobs.CategoryPublicApiPriority3,
                Jobs.GroupPublicApiPriority3Complete,
                Arrays.asList(
                        Jobs.GroupPublicApiPriority3Start,
                        Jobs.JobProcessStandardDeeplink,
                        Jobs.JobBuildEvent,
                        Jobs.JobRegisterDefaultEventParameter
                ));
    }

    /**
     * This has the same single dependency as GroupConfigStart, so priority 3 and config both
     * follow priority 2, and these lists set no order between them.
     */
    static public Group buildGroupPublicApiPriority3Start() {
        return new Group(
                "Base",
                Jobs.CategoryPublicApiPriority3,
                Jobs.GroupPublicApiPriority3Start,
                Arrays.asList(
                        Jobs.GroupPublicApiPriority2Complete
                ));
    }

    /**
     * Ties post-install public API work to GroupInstallComplete rather than to any priority tier.
     */
    static public Group buildGroupPublicApiPostInstallStart() {
        return new Group(
                "Base",
                Jobs.CategoryPublicApiPostInstall,
                Jobs.GroupPublicApiPostInstallStart,
                Arrays.asList(
                        Jobs.GroupInstallComplete
                ));
    }

    static public Group buildGroupPublicApiPostInstallComplete() {
        return new Group(
                "Base",
                Jobs.CategoryPublicApiPostInstall,
                Jobs.GroupPublicApiPostInstallComplete,
                Arrays.asList(
                        Jobs.GroupPublicApiPostInstallStart,
                        Jobs.JobProcessDeferredDeeplink,
                        Jobs.JobRetrieveInstallAttribution
                ));
    }

    static public Group buildGroupConfigStart() {
        return new Group(
                "Base",
                Jobs.CategoryConfig,
                Jobs.GroupConfigStart,
                Arrays.asList(
                        Jobs.GroupPublicApiPriority2Complete
                ));
    }

    /**
     * GroupDatapointsStart, GroupInstallStart and GroupQueuesStart all list this group, making
     * config the common gate of the later stages.
     */
    static public Group buildGroupConfigComplete() {
        return new Group(
                "Base",
                Jobs.CategoryConfig,
                Jobs.GroupConfigComplete,
                Arrays.asList(
                        Jobs.GroupConfigStart,
                        Jobs.JobConfig
                ));
    }

    /**
     * Joins config and datapoints, whose Start already lists GroupConfigComplete. The path runs
     * ConfigComplete, DatapointsStart, the ten datapoint jobs, DatapointsComplete, then here.
     */
    static public Group buildGroupInstallStart() {
        return new Group(
                "Base",
                Jobs.CategoryInstall,
                Jobs.GroupInstallStart,
                Arrays.asList(
                        Jobs.GroupConfigComplete,
                        Jobs.GroupDatapointsComplete
                ));
    }

    /**
     * Lists DependencyInstallCompleted, not JobInstall or JobUpdateInstall.
     * GroupPublicApiPostInstallStart and GroupQueuesBase both list this group.
     */
    static public Group buildGroupInstallComplete() {
        return new Group(
                "Base",
                Jobs.CategoryInstall,
                Jobs.GroupInstallComplete,
                Arrays.asList(
                        Jobs.GroupInstallStart,
                        Jobs.DependencyInstallCompleted
                ));
    }

    /**
     * Joins three branches: config, public API priority 3 and datapoints. Install isn't among them
     * and is added by GroupQueuesBase.
     */
    static public Group buildGroupQueuesStart() {
        return new Group(
                "Base",
                Jobs.CategoryQueues,
                Jobs.GroupQueuesStart,
                Arrays.asList(
                        Jobs.GroupConfigComplete,
                        Jobs.GroupPublicApiPriority3Complete,
                        Jobs.GroupDatapointsComplete
                ));
    }

    /**
     * On top of GroupQueuesStart, this adds the backfill job, install completion, the sleep group,
     * and the rate limit and install tracking wait dependencies. GroupQueuesComplete lists this
     * group, so all five queue jobs sit behind every one of these.
     */
    static public Group buildGroupQueuesBase() {
        return new Group(
                "Base",
                Jobs.CategoryQueues,
                Jobs.GroupQueuesBase,
                Arrays.asList(
                        Jobs.GroupQueuesStart,
                        Jobs.JobBackFillPayloads,
                        Jobs.GroupInstallComplete,

                        Jobs.GroupSleep,

                        Jobs.DependencyRateLimit,
                        Jobs.DependencyInstallTrackingWait
                ));
    }

    /**
     * This lists GroupQueuesBase rather than GroupQueuesStart. Its five payload queue jobs match
     * the five in PersistentJobs.
     */
    static public Group buildGroupQueuesComplete() {
        return new Group(
                "Base",
                Jobs.CategoryQueues,
                Jobs.GroupQueuesComplete,
                Arrays.asList(
                        Jobs.GroupQueuesBase,
                        Jobs.JobPayloadQueueUpdates,
                        Jobs.JobPayloadQueueClicks,
                        Jobs.JobPayloadQueueIdentityLinks,
                        Jobs.JobPayloadQueueEvents,
                        Jobs.JobPayloadQueueSessions
                ));
    }

    /**
     * Puts the host and privacy profile sleep dependencies under one name, which GroupQueuesBase
     * lists.
     */
    static public Group buildGroupSleep() {
        return new Group(
                "Base",
                Jobs.CategorySleep,
                Jobs.GroupSleep,
                Arrays.asList(
                        Jobs.DependencyHostSleep,
                        Jobs.DependencyPrivacyProfileSleep
                ));
    }

    /**
     * The datapoints stage follows config completion.
     */
    static public Group buildGroupDatapointsStart() {
        return new Group(
                "Base",
                Jobs.CategoryDatapoints,
                Jobs.GroupDatapointsStart,
                Arrays.asList(
                        Jobs.GroupConfigComplete
                ));
    }

    /**
     * Both GroupInstallStart and GroupQueuesStart list this group, so install and queues depend on
     * every datapoint job listed here.
     */
    static public Group buildGroupDatapointsComplete() {
        return new Group(
                "Base",
                Jobs.CategoryDatapoints,
                Jobs.GroupDatapointsComplete,
                Arrays.asList(
                        Jobs.GroupDatapointsStart,
                        // Datapoint Jobs
                        Jobs.JobAmazonAdvertisingId,
                        Jobs.JobGoogleAdvertisingId,
                        Jobs.JobGoogleAppSetId,
                        Jobs.JobGoogleReferrer,
                        Jobs.JobHuaweiAdvertisingId,
                        Jobs.JobHuaweiReferrer,
                        Jobs.JobMetaAttributionId,
                        Jobs.JobMetaReferrer,
                        Jobs.JobSamsungCloudAdvertisingId,
                        Jobs.JobSamsungReferrer
                ));
    }
}
