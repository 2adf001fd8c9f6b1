package com.ei.vvm.enums;

/**
 * Constant names are used as they stand; the per-value comments describe the SMS status and
 * activation flow each state belongs to.
 */
public enum ApplicationStatus {
    UnknownState,
    FirstStart, //Si c'est la première fois que l'application est lancée, alors il faut d'abord envoyer un SMS de status pour savoir si la messagerie visuelle est activée.
    Ready, //L'application est parfaitement initialisée est peut fonctionner
    VVMBlocked, //La messagerie vocale est bloquée
    VVMError, //Une erreur s'est produite au niveau du service d'interception des SMS
    SimIsWrongOperator, //La Sim présente n'est pas celle de l'opérateur attendu, et du coup l'application ne fonctionnera pas.
    PermissionsNotAccepted, //l'Utilisateur n'a pas accepté certaines permissions.
    CanSendSmsStatus, //status demandé par l'application
    PendingSmsStatus, //status en cours
    CanSendSmsActivation, //activation demandée par l'application
    CanSendSmsActivationAfterSuccessSubscription, //activation demandée par le service, après l'inscription avec succès au service
    PendingSmsActivation, //activation en cours
    CanSendSmsEitSubscription,
    PendingSmsEitSubscription,
    EitNotAllowedMsisdn,
    UnknownMsisdn,
    EitSubscriptionError,
    NewSim,
    NewMsisdnReady,
    EULANotAccepted,
}
