/*
 * Shows the order confirmation screen after a purchase and reports the finished order to Google
 * Analytics, eMMa and Adjust. All of this reads static state on NeveraRojaApplication (pedido,
 * cestadeCompras, usuario, myAddress, restaurante) and Datos.formaDePago, so that state must be
 * filled before the screen opens. A "primeraCompra" flag in the "perfil" preferences is set to
 * "true" when it is absent. It then decides whether the Adjust customer event and the new_customer
 * flag apply, and is set to "false" after the order event. Reporting runs only on a fresh create,
 * and the basket is replaced by an empty one at the end and again when the user taps OK.
 */
package com.lanrivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.solvalio.android.eMMa;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.lanrivan.NeveraRojaApplication;
import com.lanrivan.R;
import com.lanrivan.datacontroller.DataController;
import com.lanrivan.datos.CestaDeCompra;
import com.lanrivan.datos.ConstantesAdjust;
import com.lanrivan.datos.Datos;
import com.lanrivan.datos.Producto;
import com.lanrivan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation screen built on MainActivity; all its work happens in onCreate.
 */
public class PedidoConfirmadoActivity extends MainActivity {

    /**
     * Device and app values copied into every Adjust event map; onCreate sets it from
     * DataController before any event is built.
     */
    private ConstantesAdjust constantesAdjust;

    /**
     * Kept as a field so the editor that writes "true" at the start of onCreate is reused to write
     * "false" after the Adjust order event.
     */
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout and listeners below are set on every create, including re-creation after a
        // configuration change.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.confirmacion);

//        Set visits analytics
        NeveraRojaApplication application = (NeveraRojaApplication) getApplication();
        Tracker appTracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
        // The screen view is sent before the savedInstanceState check, so a re-created screen
        // reports it again while the purchase events are not repeated.
        appTracker.setScreenName(getString(R.string.analytics_pedido_realizado));
        appTracker.send(new HitBuilders.AppViewBuilder().build());

        // Compruebo si es la primera compra del usuario
        SharedPreferences sharedperferences = getApplicationContext().getSharedPreferences("perfil",Context.MODE_PRIVATE);
        editor = sharedperferences.edit();
        // An empty default means the key was never written, so only a profile with no earlier
        // purchase gets "true"; a stored "false" is left alone.
        String primeraCompraCheck = sharedperferences.getString("primeraCompra", "");
        if (primeraCompraCheck.equals("")) {
            editor.putString("primeraCompra", "true");
            // commit writes synchronously, so the second read of "primeraCompra" later in this
            // onCreate already sees "true" on a first purchase.
            editor.commit();
        }


        // The OK button closes the flow: it sets RESULT_OK, empties the basket, stores
        // "mis_pedidos" as "true" and returns to the tab screen.
        findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                PedidoConfirmadoActivity.this.setResult(Activity.RESULT_OK);
                NeveraRojaApplication.cestadeCompras = new CestaDeCompra();

                Datos.setPreferencia(PedidoConfirmadoActivity.this, "mis_pedidos", "true");

                Intent intent = new Intent(PedidoConfirmadoActivity.this, NeveraRojaTabActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing
                // NeveraRojaTabActivity in the task are finished instead of stacking a second
                // copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                finish();
            }
        });

        ((TextView) findViewById(R.id.textView2)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((TextView) findViewById(R.id.TextView01)).setTypeface(NeveraRojaApplication.tfAdelleBasic);
        ((TextView) findViewById(R.id.textView1)).setTypeface(NeveraRojaApplication.tfAdelleBasic);

        // A screen re-created after a configuration change has already reported this order.
        if (savedInstanceState != null) {
            // Leaves before any eMMa, Adjust or ecommerce call, so one order is not reported
            // twice.
            return;
        }

        // Order data for eMMa (built but not sent)
        try {
            String idPedido = NeveraRojaApplication.pedido.getId();
            System.out.println("pedido id " + idPedido);
            CestaDeCompra cestadeCompras = NeveraRojaApplication.cestadeCompras;
            JSONObject confirmationData = new JSONObject();
            confirmationData.put("orderId",idPedido);
            // With no basket, totalPrice and shipping hold placeholder text instead of numbers.
            if (cestadeCompras != null) {
                confirmationData.put("totalPrice", cestadeCompras.getTotal());
                confirmationData.put("shipping", cestadeCompras.getGastos_envio());
            } else {
                confirmationData.put("totalPrice", "cesta vacía");
                confirmationData.put("shipping", "cesta vacía");
            }
            confirmationData.put("zipCode", NeveraRojaApplication.myAddress.getPostalCode());
            confirmationData.put("latitude", NeveraRojaApplication.gpsLat);
            confirmationData.put("longitude", NeveraRojaApplication.gpsLng);
            confirmationData.put("paymentMethod", Datos.formaDePago);
            confirmationData.put("source", "ANDROID_APP");
            confirmationData.put("environment", "PROD");
            confirmationData.put("idShop",NeveraRojaApplication.cestadeCompras.getRestaurante_id());
            confirmationData.put("email", NeveraRojaApplication.usuario.getAlias());
            confirmationData.put("numberItems", NeveraRojaApplication.cestadeCompras.getProductos().size());
            if(NeveraRojaApplication.restaurante == null) {NeveraRojaApplication.cestadeCompras.getRestaurante_nombre();}
            else { NeveraRojaApplication.restaurante.getNombre();}
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // EMMA ECOMMERCE EVENT
        eMMa.startOrder(this, NeveraRojaApplication.pedido.getId(),
                NeveraRojaApplication.usuario.getAlias(), // customer's e-mail
                (float) NeveraRojaApplication.cestadeCompras.getTotal(), // order's total amount
                "EUR", // currency of the amount
                String.valueOf(NeveraRojaApplication.cestadeCompras.getDiscount())); // order's discounts
        // Final ADD CUSTOM DATA eMMa

        //Adjust Tracker
        constantesAdjust = new ConstantesAdjust();
        // The instance created on the line above is replaced at once by the one held in the
        // DataController singleton.
        constantesAdjust = DataController.getInstance().getConstantesAdjust();
        // Re-read after the write near the top of onCreate, so it is "true" for a first purchase
        // and "false" for any later one.
        String primeraCompra = getApplicationContext().getSharedPreferences("perfil",Context.MODE_PRIVATE).getString("primeraCompra", "");

        Map<String, String> customerTracker = new HashMap<>();
        //Envio los datos de nuevo cliente a Adjust
        // solo se envia en la primera compra
        if (!Util.oneClickOK) {
            if (primeraCompra.equals("true")) {
                customerTracker.put("shop_country", "ES");
                if (null != NeveraRojaApplication.usuario.getUser_id()) {
                    customerTracker.put("user_id", NeveraRojaApplication.usuario.getUser_id());
                }
                customerTracker.put("app_version", constantesAdjust.getApp_version());
                customerTracker.put("display_size", constantesAdjust.getDisplay_size());
                customerTracker.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
                customerTracker.put("device_model", constantesAdjust.getDevice_model());
                customerTracker.put("device", constantesAdjust.getDevice());
                customerTracker.put("imei", constantesAdjust.getImei());
                Adjust.trackEvent("tl24ei", customerTracker);
                Log.i("Adjust", "Customer");
                Log.i("Adjust", customerTracker.toString());
            }
        }
        // si tiene cupon activo
        if (Util.hasCupon || (null != NeveraRojaApplication.promoAplicada && NeveraRojaApplication.promoAplicada.isActiva())) {
            // Codes 5 and 3 map to "paypal" and "tarjeta" in the switch below, so the voucher
            // event is limited to those two payment types.
            if (Datos.formaDePago == 5
                    || Datos.formaDePago == 3) {
                Map<String, String> voucherTracker = new HashMap<>();
                voucherTracker.put("shop_country", "ES");
                if (null != NeveraRojaApplication.usuario.getUser_id()) {
                    voucherTracker.put("user_id", NeveraRojaApplication.usuario.getUser_id());
                }
                voucherTracker.put("app_version", constantesAdjust.getApp_version());
                voucherTracker.put("display_size", constantesAdjust.getDisplay_size());
                voucherTracker.put("vendor_id", String.valueOf(NeveraRojaApplication.cestadeCompras.getRestaurante_id()));
                // The discount is wrapped as a JSON string value; if obtenerDescuento returns 2.5
                // the entry becomes {"value":"2.5"}.
                voucherTracker.put("voucher", "{\"value\":\"" + CestaActivity.obtenerDescuento(NeveraRojaApplication.cestadeCompras) + "\"}");
                voucherTracker.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
                voucherTracker.put("device_model", constantesAdjust.getDevice_model());
                voucherTracker.put("device", constantesAdjust.getDevice());
                voucherTracker.put("imei", constantesAdjust.getImei());
                Adjust.trackEvent("mfqgv5", voucherTracker);
                Log.i("Adjust", "Voucher Checkout Cupón");
                Log.i("Adjust", voucherTracker.toString());
            }
        }
        // Envio la venta a Adjust
        String paymentType;
        // Maps the numeric payment code to the Adjust label. Any code other than 1, 2, 4 or 5
        // falls to the default, so an unknown code is reported as "tarjeta", the same as code 3.
        switch (Datos.formaDePago) {
            case 1:
                paymentType = "efectivo";
                break;
            case 2:
                paymentType = "tickets";
                break;
            case 5:
                paymentType = "paypal";
                break;
            case 3:
                paymentType = "tarjeta";
                break;
            case 4:
                paymentType = "neveuros";
                break;
            default:
                paymentType = "tarjeta";
                break;
        }
        // dish_ids holds the product ids as strings; its toString gives a bracketed list such as
        // "[7, 9]" for the dish_ids parameter.
        ArrayList<String> dish_ids = new ArrayList<String>();
        ArrayList<String> productz = new ArrayList<String>();
        for (int i = 0; i < NeveraRojaApplication.cestadeCompras.getProductos().size(); i++) {
            dish_ids.add(i, String.valueOf(((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getId()));
            // Each entry is one JSON object. After toString() on the list, a basket with two lines
            // looks like [{"dish_id":"7","price":"4.5",...,"quantity":"2"}, {"dish_id":"9",...}],
            // with ", " between the entries.
            productz.add(i, "{\"dish_id\":\"" + ((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getId()
                    + "\",\"price\":\"" + String.valueOf(((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getPrice())
                    + "\",\"currency\":\"EUR\",\"quantity\":\"" + String.valueOf(((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getCantidad())
                    + "\"}");
        }


        // Parameters for the Adjust sale event; user_id and voucher are added only when present or
        // when the coupon condition holds.
        Map<String, String> paramsP = new HashMap<>();
        paramsP.put("shop_country", "ES");
        if (null != NeveraRojaApplication.usuario.getUser_id()) {
            paramsP.put("user_id", NeveraRojaApplication.usuario.getUser_id());
        }
        paramsP.put("transaction_id", NeveraRojaApplication.pedido.getId());
        paramsP.put("dish_ids", dish_ids.toString());
        paramsP.put("vendor_id", String.valueOf(NeveraRojaApplication.cestadeCompras.getRestaurante_id()));
        paramsP.put("app_version", constantesAdjust.getApp_version());
        paramsP.put("display_size", constantesAdjust.getDisplay_size());
        // Same coupon test as the voucher event, but with no payment restriction, so the sale
        // carries the voucher for every payment type.
        if (Util.hasCupon || (null != NeveraRojaApplication.promoAplicada && NeveraRojaApplication.promoAplicada.isActiva())) {
            paramsP.put("voucher", "{\"value\":\"" + CestaActivity.obtenerDescuento(NeveraRojaApplication.cestadeCompras) + "\"}");
        }
        paramsP.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
        paramsP.put("device_model", constantesAdjust.getDevice_model());
        paramsP.put("device", constantesAdjust.getDevice());
        paramsP.put("payment", paymentType);
        paramsP.put("imei", constantesAdjust.getImei());
        // se envía 1 como importe de la venta
        //Envio la venta a Adjust
        Adjust.trackRevenue(1.0, "bib61m", paramsP);
        Log.i("Adjust", "Sale");
        Log.i("Adjust", paramsP.toString());

        //Envio el pedido a Adjust
        Map<String, String> paramO = new HashMap<>();
        paramO.put("shop_country", "ES");
        if (null != NeveraRojaApplication.usuario.getUser_id()) {
            paramO.put("user_id", NeveraRojaApplication.usuario.getUser_id());
        }
        paramO.put("app_version", constantesAdjust.getApp_version());
        paramO.put("display_size", constantesAdjust.getDisplay_size());
        paramO.put("device", constantesAdjust.getDevice());
        paramO.put("device_manufacturer", constantesAdjust.getDevice_manufacturer());
        paramO.put("device_model", constantesAdjust.getDevice_model());
        paramO.put("transaction_id", NeveraRojaApplication.pedido.getId());

        // City, postal code and area come from myAddress as they are, so each may be null if the
        // address lacks it.
        paramO.put("city", NeveraRojaApplication.myAddress.getLocality());
        paramO.put("zip_code", NeveraRojaApplication.myAddress.getPostalCode());
        // Latitude and longitude are added when the address has them (a repeated order placed
        // before any search leaves myAddress without them, and reading them would throw).
        if (NeveraRojaApplication.myAddress.hasLatitude()) paramO.put("latitude", String.valueOf(NeveraRojaApplication.myAddress.getLatitude()));
        if (NeveraRojaApplication.myAddress.hasLongitude()) paramO.put("longitude", String.valueOf(NeveraRojaApplication.myAddress.getLongitude()));
        paramO.put("area_name", NeveraRojaApplication.myAddress.getSubAdminArea());

        paramO.put("language", constantesAdjust.getLanguage());
        paramO.put("restaurant_id", String.valueOf(NeveraRojaApplication.cestadeCompras.getRestaurante_id()));
        paramO.put("restaurant_name", String.valueOf(NeveraRojaApplication.cestadeCompras.getRestaurante_nombre()));

        paramO.put("products", productz.toString());

        // new_customer is "true" only when the order is not one-click and the flag read above is
        // "true". For example, a one-click first purchase still sends "false".
        if (!Util.oneClickOK) {
            if (primeraCompra.equals("true")) {
                paramO.put("new_customer", "true");
            } else {
                paramO.put("new_customer", "false");
            }
        } else {
            paramO.put("new_customer", "false");
        }

        Adjust.trackEvent("qf0crq", paramO);
        Log.i("Adjust", "Order");
        Log.i("Adjust", paramO.toString());
//        Marca como que  el usuario ya ha hecho compra
        editor.putString("primeraCompra", "false");
        editor.commit();


        // INICIO DE ANALYTICS
        Product product;
        // The whole order goes to Analytics as one product with quantity 1 priced at the basket
        // total. For example, a 23.50 basket becomes one product at 23.50, identified by the
        // selected restaurant, or by the basket's restaurant id and name when none is selected.
        if (NeveraRojaApplication.restaurante != null) {
            product = new Product()
                    .setId(String.valueOf(NeveraRojaApplication.restaurante.getId()))
                    .setName(NeveraRojaApplication.restaurante.getNombre())
                    .setQuantity(1)
                    .setPrice(NeveraRojaApplication.cestadeCompras.getTotal())
                    .setCategory(NeveraRojaApplication.restaurante.getTipoComidaPrincipal());
        } else {
            product = new Product()
                    .setId(String.valueOf(NeveraRojaApplication.cestadeCompras.getRestaurante_id()))
                    .setName(NeveraRojaApplication.cestadeCompras.getRestaurante_nombre())
                    .setPrice(NeveraRojaApplication.cestadeCompras.getTotal())
                    .setQuantity(1)
                    .setPrice(NeveraRojaApplication.cestadeCompras.getTotal());
        }

        // The purchase action carries the order id, restaurant name as affiliation, basket total
        // as revenue, zero tax and the basket's shipping cost.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(NeveraRojaApplication.pedido.getId())
                .setTransactionAffiliation(NeveraRojaApplication.cestadeCompras.getRestaurante_nombre())
                .setTransactionRevenue(NeveraRojaApplication.cestadeCompras.getTotal())
                .setTransactionTax(0.00)
                .setTransactionShipping(NeveraRojaApplication.cestadeCompras.getGastos_envio());

        //  Analytics
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .setCategory(getString(R.string.analytics_events_registro_category_conversion))
                .setAction(getString(R.string.action_compra));


        // Sending data to tracker
//        Aqui para que solo actualize el Echommerce
        NeveraRojaApplication applicationEN = (NeveraRojaApplication) getApplication();
        // Only the ecommerce tracker gets this hit, not the app tracker used for the screen view.
        Tracker ecommerceTracker = applicationEN.getTracker(NeveraRojaApplication.TrackerName.ECOMMERCE_TRACKER);
        // "&cu" sets the currency for hits sent through this tracker, so the revenue and shipping
        // above are read as euros.
        ecommerceTracker.set("&cu", "EUR");
        ecommerceTracker.send(hitBuilder.build());


        //product ids for emma
        for (int i = 0; i < NeveraRojaApplication.cestadeCompras.getProductos().size(); i++) {
            eMMa.addProduct(((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getId(),
                    ((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getNombre(),
                    ((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getCantidad(),
                    (float) ((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getPrice());
            System.out.println("product added " + ((Producto)NeveraRojaApplication.cestadeCompras.getProductos().get(i)).getId());
        }
        // FIN DE ANALYTICS

        eMMa.trackOrder(this);

        // The basket is emptied only after all reporting has read it; a later tap on OK replaces
        // it again.
        NeveraRojaApplication.cestadeCompras = new CestaDeCompra();
    }

    /**
     * Sends one parameter map unchanged to both the app tracker and the ecommerce tracker, app
     * tracker first.
     */
    private void sendDataToTwoTrackers(Map<String, String> parameters) {
//        Get the Application
        NeveraRojaApplication application = (NeveraRojaApplication) getApplication();

//        Same data goes to both trackers
        Tracker appTracker = application.getTracker(NeveraRojaApplication.TrackerName.APP_TRACKER);
        Tracker ecommerceTracker = application.getTracker(NeveraRojaApplication.TrackerName.ECOMMERCE_TRACKER);

//        Send the hit
        appTracker.send(parameters);
        ecommerceTracker.send(parameters);
    }

}
