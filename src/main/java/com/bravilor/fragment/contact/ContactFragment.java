/*
 * Builds the contact screen: a list of four entries (question, idea, bug, rating) drawn by the
 * inner adapter, plus a click handler that maps the tapped row's position to an outgoing intent.
 * The first three positions open an email chooser prefilled with a recipient, a subject and an
 * HTML greeting. Any other position opens this app's store listing, and falls back to a web
 * address when no app handles the store link.
 */
package com.bravilor.fragment.contact;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravilor.R;
import com.bravilor.objects.ArticleContentData;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment utilisée pour la page de contact.
 * Propose plusieurs cas de figure où l'utilisateur veut contacter le développeur.
 */
public class ContactFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        ListView listView = (ListView)rootView.findViewById(R.id.listView1);

        // The click handler depends on the order of these entries: position 0 is the question
        // mail, 1 the idea mail, 2 the bug report, and 3 or above the rating link. Reordering or
        // inserting entries here means changing the branches below too.
        List<ArticleContentData> contentData = new ArrayList<>();
        contentData.add(new ArticleContentData("Question", "Une question sur l'application ? Sur Carrieres-Publiques ?", R.drawable.questionmark));
        contentData.add(new ArticleContentData("Idée", "N'hésitez pas à nous transmettre vos idées pour améliorer l'application.", R.drawable.ampoule));
        contentData.add(new ArticleContentData("Bug", "Vous avez rencontré un problème sur l'application, faites-le-nous savoir.", R.drawable.panneau));
        contentData.add(new ArticleContentData("Noter", "Prenez un instant pour laisser une appréciation sur Google Play.", R.drawable.googleplay));

        // The activity is passed as the adapter's context, and getView casts it back to Activity
        // to get an inflater; the resource id is not used for rows because getView inflates its
        // own layout.
        MyAdapter adapter = new MyAdapter(getActivity(), R.id.listView1, contentData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    // ACTION_SEND with the text/html type can be received by any app that accepts
                    // shared content, and createChooser makes the system show its picker rather
                    // than jump straight to a remembered default.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    String recipients[] = {"contact@carrieres-publiques.example"};
                    intent.setType("text/html");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Question pour Carrieres-Publiques");
                    // Html.fromHtml turns the br tags into line breaks, so the body extra is a
                    // styled CharSequence rather than raw markup.
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<html>Bonjour,<br/><br/>Je vous contacte pour la raison suivante :<br/><br/></html>"));
                    startActivity(Intent.createChooser(intent, "Send mail"));

                } else if(position == 1) {
                    // Same mail construction as the question case; only the recipient, subject and
                    // opening sentence differ.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    String recipients[] = {"developer@mailhost.example"};
                    intent.setType("text/html");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Proposition d'idée pour l'application Carrieres-Publiques");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<html>Bonjour,<br/><br/>Je vous contacte pour vous proposer une idée pour l'application :<br/><br/></html>"));
                    startActivity(Intent.createChooser(intent, "Send mail"));

                } else if(position == 2) {
                    // Same construction again, with the subject and opening sentence of a bug
                    // report.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    String recipients[] = {"developer@mailhost.example"};
                    intent.setType("text/html");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Bug rencontré sur l'application Carrieres-Publiques");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<html>Bonjour,<br/><br/>Je vous contacte car j'ai rencontré le bug suivant sur l'application :<br/><br/></html>"));
                    startActivity(Intent.createChooser(intent, "Send mail"));

                } else {
                    // The market scheme is resolved by an installed store app, and the running
                    // app's package name makes the link point at its own listing.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // These flags keep the store screen out of this activity's history and open it
                    // as a separate document in its own task, rather than stacked over the contact
                    // list.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // Reached when no app handles the market scheme; the same listing is then
                        // opened through a plain web address, which a browser can handle.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                }
            }
        });

        return rootView;
    }


    /**
     * Draws each contact row from the list it was built with, and keeps its own reference to that
     * list so that getView can read image, title and description by position.
     */
    private class MyAdapter extends ArrayAdapter<ArticleContentData> {
        List<ArticleContentData> content;

        public MyAdapter(Context context, int resource, List<ArticleContentData> objects) {
            super(context, resource, objects);
            this.content = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Requires the adapter's context to be an Activity; any other context makes this cast
            // throw ClassCastException.
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();

            // The view starts as null, so the branch below runs on every call and each row is
            // inflated fresh from cell_contact and filled from the entry at that position.
            View view = null;
            if(view == null) {
                view = inflater.inflate(R.layout.cell_contact, parent, false);
                ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);
                imageView.setImageResource(content.get(position).getImgResource());
                TextView textView = (TextView)view.findViewById(R.id.titre);
                textView.setText(content.get(position).getTitre());
                TextView description = (TextView)view.findViewById(R.id.description);
                description.setText(content.get(position).getDescription());
            }
            return view;

        }
    }
}
